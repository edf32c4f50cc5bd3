/*
 * Routes a QZone share by type. Unlike the QQ friends path, text is accepted and sent as a
 * summary-only Bundle. Web pages send imageUrl as a string list instead of a single string. Each
 * Bundle goes to QqResultActivity.doShare with its own request code: 2 for text and 1 for web
 * pages. Images go to the asynchronous QzoneShareImageTask. Multi-image requests either degrade to
 * one image by calling share again or are reported as unsupported.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.UrlImage
import com.landaren.sora.share.core.ShareConstants.ShareError
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import com.landaren.sora.share.core.ShareConstants.ShareTypeConst

class QZonePlatform : Platform {
    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {

            ShareTypeConst.TEXT -> {
                // Both null and "" content fail here, so no text request is built without a
                // summary.
                if (data.content.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }

                val bundle = Bundle()

                bundle.putInt("req_type", 3)
                bundle.putString("summary", data.content)

                activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.apply {
                    bundle.putString("appName", this)
                }
                QqResultActivity.doShare(activity, bundle, 2)
            }

            ShareTypeConst.IMAGE -> {
                QzoneShareImageTask(activity).execute(data)
            }

            ShareTypeConst.WEB_PAGE -> {

                // A non-URL image is refused before the link is checked, and a null img is
                // allowed. The web page is then shared with no imageUrl entry.
                if (data.img != null && data.img !is UrlImage) {
                    ShareManager.dispatchUnSupport(shareType, "qq分享WebPage类型只支持网络图片地址")
                    return
                }

                if (data.link.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }

                val bundle = Bundle()

                bundle.putInt("req_type", 1)
                bundle.putString("title", data.title)
                bundle.putString("summary", data.content)
                bundle.putString("targetUrl", data.link)
                // The single remote URL is wrapped in a one-element ArrayList. If getRemoteUrl
                // returns null, the key is left out instead of holding an empty list.
                data.img?.getRemoteUrl(activity)?.let { url ->
                    bundle.putStringArrayList("imageUrl", arrayListOf(url))
                }

                activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.apply {
                    bundle.putString("appName", this)
                }

                QqResultActivity.doShare(activity, bundle, 1)
            }

            ShareTypeConst.MULTI_IMAGES -> {
                //Qzone多图UnSupport
                if (data.autoDegrade) {
                    // Only the first image and the content survive the fallback; title, link and
                    // any other images are dropped. The copy goes back through share as IMAGE, so
                    // it takes the QzoneShareImageTask path.
                    val entity = data.images?.firstOrNull()
                    val copy = ShareData(content = data.content, img = entity)
                    share(activity, ShareTypeConst.IMAGE, copy)
                } else {
                    ShareManager.dispatchUnSupport(shareType, "Qzone don't support multi-picture!")
                }
            }

            else -> {
                ShareManager.dispatchUnSupport(shareType, "Qzone don't support this shareType!")
            }
        }
    }

    override fun init(context: Context) {

    }

    override fun identity(): String {
        return SharePlatformConst.QQ_ZONE
    }

}
