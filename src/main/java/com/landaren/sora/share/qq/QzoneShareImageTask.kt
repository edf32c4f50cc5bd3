/*
 * Publishes a picture with its text to QZone: doInBackground keeps the text before the base task
 * runs, and onObtainFileUrl wraps the file URL and text in a bundle sent through QqResultActivity
 * with target 2.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.os.Bundle
import com.landaren.sora.share.core.ShareData

/**
 * QZone 图片分享: the picture as a local file, with the text, is published to QZone (req_type 3, like a text).
 */
class QzoneShareImageTask(private val activity: Activity) : BaseShareImageTask(activity) {
    private var content = ""

    override fun doInBackground(input: ShareData?): String? {
        content = input?.content ?: ""
        return super.doInBackground(input)
    }

    override fun onObtainFileUrl(url: String) {
        val bundle = Bundle()
        bundle.putInt("req_type", 3)
        // Empty text leaves out the summary key altogether.
        if (content.isNotEmpty()) {
            bundle.putString("summary", content)
        }
        bundle.putStringArrayList("imageUrl", arrayListOf(url))
        bundle.putString("appName", activity.applicationInfo.loadLabel(activity.packageManager).toString())
        QqResultActivity.doShare(activity, bundle, 2)
    }
}
