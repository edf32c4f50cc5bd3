/*
 * Runs a Weibo share from its own activity. doShare packs the message into an intent bundle,
 * onCreate rebuilds it and hands it to the shared gWbApi, and the SDK's result comes back through
 * the WbShareCallback methods to ShareManager. Each failure and each result finishes the activity.
 */
package com.landaren.sora.share.weibo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle

import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareConstants.ShareError
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback

/**
 *
 * 新浪回调的activity
 */
class WeiboShareActivity : Activity(), WbShareCallback {

    companion object {
        const val KEY_MESSAGE = "key_message"

        fun doShare(context: Context, message: WeiboMultiMessage) {
            val intent = Intent(context, WeiboShareActivity::class.java)
            // The message travels as the Bundle produced by writeToBundle, so onCreate must
            // restore it with readFromBundle.
            intent.putExtra(KEY_MESSAGE, message.writeToBundle(Bundle()))
            context.startActivity(intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.getBundleExtra(KEY_MESSAGE)
        if (bundle == null) {
            ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享数据错误")
            finish()
            return
        }
        val msg = WeiboMultiMessage()
        msg.readFromBundle(bundle)

        // If the API set by WeiboPlatform.share is missing, the share is reported as not
        // initialized.
        val gWbApi = WeiboApiHolder.gWbApi ?: run {
            ShareManager.dispatchShareFailure(ShareError.ERROR_CALL_INIT_FIRST, "没有初始化")
            finish()
            return
        }

        //分享之前设置数据
        if (msg.imageObject != null) {
            //读取以前分享的图片文件写入到ImageData
            msg.imageObject.setImageData(BitmapFactory.decodeFile(msg.imageObject.imagePath))
            // After the image file is decoded into bitmap data, the path is cleared so that the
            // message carries only the decoded data.
            msg.imageObject.setImagePath("")
        }


        gWbApi.shareMessage(this, msg, false)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // doResultIntent receives this activity as its callback, so the result arrives in
        // onComplete, onCancel or onError.
        WeiboApiHolder.gWbApi?.doResultIntent(data, this)
    }

    override fun onComplete() {
        ShareManager.dispatchShareSuccess()
        finish()
    }

    override fun onCancel() {
        ShareManager.dispatchShareCancel()
        finish()
    }

    override fun onError(error: UiError?) {
        // A null error is still reported, using ERROR_UNKNOWN and a generic message.
        ShareManager.dispatchShareFailure(error?.errorCode ?: ShareError.ERROR_UNKNOWN, error?.errorDetail ?: "error unknown")
        finish()
    }
}
