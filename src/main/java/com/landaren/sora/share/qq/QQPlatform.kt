/*
 * Routes a QQ friends share by type, with each branch ending in a ShareManager dispatch or a
 * hand-off. Text is refused outright, and images go to the asynchronous QQShareImageTask. Web
 * pages are validated and packed into a Bundle that QqResultActivity.doShare sends with a request
 * code of 0. Multi-image requests either degrade to a single-image share through a recursive call
 * or are reported as unsupported.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.UrlImage
import com.landaren.sora.share.core.ShareConstants.ShareError
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import com.landaren.sora.share.core.ShareConstants.ShareTypeConst

class QQPlatform : Platform {
    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {

            ShareTypeConst.TEXT -> {
                Log.d("QQShare", "qq不支持纯文本分享!")
                ShareManager.dispatchShareFailure(ShareError.ERROR_QQ_CANNOT_SHARE_TEXT, "qq不支持纯文本分享!")
            }

            ShareTypeConst.IMAGE -> {
                QQShareImageTask(activity).execute(data)
            }

            ShareTypeConst.WEB_PAGE -> {

                // The image check runs before the link check, so a local image fails as
                // unsupported even when the link is also missing. A null img passes, and the share
                // goes out without imageUrl.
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
                // The imageUrl and appName keys are added only when their values resolve to
                // non-null, so either key may be absent from the bundle.
                data.img?.getRemoteUrl(activity)?.apply {
                    bundle.putString("imageUrl", this)
                }

                activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.apply {
                    bundle.putString("appName", this)
                }

                bundle.putInt("cflag", 0x2)

                QqResultActivity.doShare(activity, bundle, 0)
            }

            ShareTypeConst.MULTI_IMAGES -> {
                //qq 多图不支持
                if (data.autoDegrade) {
                    // Degrading keeps only the first image and the content, and drops the title
                    // and link. A null or empty images list gives a copy whose img is null.
                    val entity = data.images?.firstOrNull()
                    val copy = ShareData(content = data.content, img = entity)
                    share(activity, ShareTypeConst.IMAGE, copy)
                } else {
                    ShareManager.dispatchUnSupport(shareType, "Qq don't support multi-picture.")
                }
            }

            else -> {
                ShareManager.dispatchUnSupport(shareType, "QQ don't support this shareType!")
            }
        }
    }

    override fun init(context: Context) {

    }

    override fun identity(): String {
        return SharePlatformConst.QQ_FRIENDS
    }
}
