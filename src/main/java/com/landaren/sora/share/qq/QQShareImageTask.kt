/*
 * Turns the file URL handed to onObtainFileUrl into a QQ pure-image share bundle, naming the app
 * by its label, and sends it through QqResultActivity with target 0, a friend share.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.os.Bundle

/**
 * QQ 图片分享: the picture as a local file goes to QQ as a pure image share (req_type 5).
 */
class QQShareImageTask(private val activity: Activity) : BaseShareImageTask(activity) {

    override fun onObtainFileUrl(url: String) {
        val bundle = Bundle()
        bundle.putInt("req_type", 5)
        bundle.putString("imageLocalUrl", url)
        bundle.putString("appName", activity.applicationInfo.loadLabel(activity.packageManager).toString())
        QqResultActivity.doShare(activity, bundle, 0)
    }
}
