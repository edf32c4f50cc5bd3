/*
 * Acts as a short-lived bridge between a share task and the QQ client. doShare packs the bundle
 * and target into an intent for this activity; onCreate picks the first installed client and opens
 * its jump activity for a result, and onActivityResult turns the answer into one ShareManager call
 * before finishing. Each early exit in onCreate also reports to ShareManager and finishes.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareConstants.ShareError

/**
 * QQ 分享中转页: hands a share to the QQ client (QQ, TIM or QQ HD, the first installed) and reports the client's
 * answer to ShareManager, then closes. The client answers RESULT_OK with "result" = "complete", or "error" with
 * "error_code" / "error_detail"; RESULT_CANCELED is a cancel.
 */
class QqResultActivity : Activity() {

    companion object {
        private const val KEY_PARAMS = "qq_share_params"
        private const val KEY_TARGET = "qq_share_target"
        /**
         * Request code matched in onActivityResult; results for any other code are ignored.
         */
        private const val REQUEST_SHARE = 10103
        /**
         * Checked in this order, so QQ wins over TIM and TIM over QQ HD when several are
         * installed.
         */
        private val QQ_PACKAGES = listOf("com.tencent.mobileqq", "com.tencent.tim", "com.tencent.minihd.qq")

        /**
         * The client's share requests by target: 0 to a QQ friend, 1 to QZone, 2 published on QZone.
         */
        private val TARGETS = listOf("mqqapi://share/to_fri", "mqqapi://share/to_qzone", "mqqapi://qzone/publish")

        fun doShare(activity: Activity, params: Bundle, target: Int) {
            val intent = Intent(activity, QqResultActivity::class.java)
            intent.putExtra(KEY_PARAMS, params)
            intent.putExtra(KEY_TARGET, target)
            activity.startActivity(intent)
        }

        /**
         * getPackageInfo throws NameNotFoundException for a package that is not installed, which
         * counts as absent.
         */
        private fun installedQq(context: Context): String? = QQ_PACKAGES.firstOrNull {
            try {
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated (e.g. rotated) while QQ has the share: its answer still comes to onActivityResult.
        if (savedInstanceState != null) {
            return
        }
        val qq = installedQq(this)
        // A missing extra gives -1, and getOrNull turns it, or any index past 2, into null.
        val target = TARGETS.getOrNull(intent.getIntExtra(KEY_TARGET, -1))
        // The client check comes first, so with no client installed a bad target is reported as
        // uninstalled.
        if (qq == null) {
            ShareManager.dispatchUninstalled()
            finish()
            return
        }
        if (target == null) {
            ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常")
            finish()
            return
        }
        val share = Intent(Intent.ACTION_VIEW, Uri.parse(target))
        // The explicit class sends the intent to that client's jump activity instead of letting
        // the system choose.
        share.setClassName(qq, "com.tencent.mobileqq.activity.JumpActivity")
        intent.getBundleExtra(KEY_PARAMS)?.let { share.putExtras(it) }
        try {
            startActivityForResult(share, REQUEST_SHARE)
        } catch (e: ActivityNotFoundException) {
            ShareManager.dispatchUninstalled()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SHARE) {
            return
        }
        when {
            // Any code other than RESULT_OK, not only RESULT_CANCELED, is a cancel.
            resultCode != RESULT_OK -> ShareManager.dispatchShareCancel()
            data?.getStringExtra("result") == "complete" -> ShareManager.dispatchShareSuccess()
            else -> ShareManager.dispatchShareFailure(
                data?.getIntExtra("error_code", ShareError.ERROR_UNKNOWN) ?: ShareError.ERROR_UNKNOWN,
                data?.getStringExtra("error_detail") ?: "error unknown"
            )
        }
        finish()
    }
}
