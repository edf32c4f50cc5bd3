/*
 * Shares to QQ by launching its JumpActivity directly with ACTION_SEND intents, without going
 * through QqResultActivity. The share first calls isInstallApp, which probes three package names
 * in order and stores the first one found in qqPackageName. shareText and shareImage then target
 * that package, and the FetchFileTask for images receives it as well. Text and web-page links go
 * out as plain text. Multi-image requests send only the first image, after fetching it to a local
 * file. Success is dispatched as soon as startActivity returns, and ActivityNotFoundException is
 * reported as uninstalled.
 */
package com.landaren.sora.share.qq.bypass

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.landaren.sora.share.core.FetchFileTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareConstants.FileLimit
import com.landaren.sora.share.core.ShareConstants.ShareError
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import com.landaren.sora.share.core.ShareConstants.ShareTypeConst
import java.io.File
import java.net.URLConnection

class QQByPassPlatform : Platform {
    /**
     * Empty until isInstallApp finds a package. It is not reset when a later probe finds nothing,
     * but share returns early in that case, so no intent is built from a stale value.
     */
    private var qqPackageName = ""
    override fun init(context: Context) {

    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // This call must come first because it fills qqPackageName, which every later branch uses.
        if (!isInstallApp(activity)) {
            ShareManager.dispatchUninstalled()
            return
        }

        when (shareType) {
            ShareTypeConst.TEXT -> shareText(data.content, activity)

            ShareTypeConst.IMAGE -> {
                // do nothing
            }
            ShareTypeConst.WEB_PAGE -> {
                if (data.link.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常")
                } else
                    shareText(data.link, activity)
            }
            ShareTypeConst.MULTI_IMAGES -> {
                // Only images[0] is used. Null, empty, or a null first entry each lead to the same
                // argument failure.
                if (!data.images.isNullOrEmpty()) {
                    val entity = data.images?.get(0)
                    if (entity != null) {
                        // qqPackageName is passed to FetchFileTask as a one-element list along
                        // with FileLimit.QQ. The callback receives a local path, or null on
                        // failure.
                        FetchFileTask(activity, arrayListOf(qqPackageName), FileLimit.QQ) { url ->

                            if (url != null) {
                                val localFile = File(url)

                                val uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    val fileName = localFile.name


                                    val tmpFile = File(activity.getExternalFilesDir(null), fileName)


                                    // The true argument overwrites any earlier copy with the same
                                    // name, so repeated shares of the same file reuse one slot.
                                    localFile.copyTo(tmpFile, true)

                                    Uri.fromFile(tmpFile)
                                } else
                                    Uri.parse(url)
                                shareImage(data.content, uri, activity)
                            } else
                                ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常,图片为空")
                        }.execute(entity)
                    } else
                        ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常,图片为空")

                } else
                    ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常,图片为空")

            }
            else -> {
                ShareManager.dispatchUnSupport(shareType, "QQ don't support this shareType!")
            }
        }
    }

    private fun isInstallApp(context: Context): Boolean {
        var versionName: String = ""
        try {
            val packageInfo = context.packageManager.
                    getPackageInfo("com.tencent.mobileqq", PackageManager.GET_META_DATA)
            // The !! throws if versionName is null. The catch below handles it, so the next
            // package is tried as though this one were missing.
            versionName = packageInfo.versionName!!
            qqPackageName = packageInfo.packageName
        } catch (e: Throwable) {
            try {
                Log.d("QQByPassPlatform", "获取com.tencent.mobileqq是否安装失败")
                val packageInfo = context.packageManager.
                        getPackageInfo("com.tencent.tim", PackageManager.GET_META_DATA)
                versionName = packageInfo.versionName!!
                qqPackageName = packageInfo.packageName
            } catch (e: Throwable) {
                try {
                    Log.d("QQByPassPlatform", "获取com.tencent.tim是否安装失败")
                    val packageInfo = context.packageManager.
                            getPackageInfo("com.tencent.minihd.qq", PackageManager.GET_META_DATA)
                    versionName = packageInfo.versionName!!
                    qqPackageName = packageInfo.packageName
                } catch (e: Throwable) {
                    Log.d("QQByPassPlatform", "获取com.tencent.minihd.qq是否安装失败")
                    versionName = ""
                }
            }
        }

        // Installed means that one of the three probes returned a non-empty versionName. If all
        // three fail, the result is false.
        return !TextUtils.isEmpty(versionName)
    }

    private fun shareText(text: String?, activity: Activity) {
        val intent = Intent()
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra("Kdescription", text)
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // The explicit component skips the system chooser. If qqPackageName has no such activity,
        // the resulting ActivityNotFoundException is reported as uninstalled.
        intent.setClassName(qqPackageName,
                "com.tencent.mobileqq.activity.JumpActivity")

        try {
            activity.startActivity(intent)
            ShareManager.dispatchShareSuccess()
        } catch (e: ActivityNotFoundException) {
            ShareManager.dispatchUninstalled()
        }
    }


    internal fun shareImage(text: String?, uri: Uri, activity: Activity) {
        val intent = Intent()
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra("Kdescription", text)

        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)

        // The MIME type is guessed from the Uri's file extension. For example, a path ending in
        // .png maps to image/png, while an unknown extension yields null.
        val mimeType = URLConnection.getFileNameMap().getContentTypeFor(uri.toString())

        intent.type = if (mimeType.isNullOrEmpty()) "image/*" else mimeType


        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        intent.setClassName(qqPackageName,
                "com.tencent.mobileqq.activity.JumpActivity")

        try {
            activity.startActivity(intent)

            // No result callback is available here, so success is reported once the activity starts
            ShareManager.dispatchShareSuccess()
        } catch (e: ActivityNotFoundException) {

            ShareManager.dispatchUninstalled()
        }
    }

    override fun identity(): String {
        return SharePlatformConst.QQ_FRIENDS_BYPASS
    }
}
