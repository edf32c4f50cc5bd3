/*
 * Shares content to Weibo. The share call creates and registers the SDK API held in
 * WeiboApiHolder.gWbApi, then calls itself again once registration succeeds. Each share type
 * builds a WeiboMultiMessage and passes it to WeiboShareActivity.doShare; the image and web-page
 * types first prepare files or thumbnails on an io thread and finish on the main thread. Failures
 * and unsupported types are reported through ShareManager rather than thrown. gWbApi is reset to
 * null on every registration failure, so the next share tries registration again.
 */
package com.landaren.sora.share.weibo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MultiImagesTask
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.Utils
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareConstants.FileLimit
import com.landaren.sora.share.core.ShareConstants.ShareError
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import com.landaren.sora.share.core.ShareConstants.ShareTypeConst
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.SdkConfig
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.UUID

/**
 * 微博分享
 *
 */
class WeiboPlatform : Platform {

    override fun identity(): String {
        return SharePlatformConst.SINA_WEIBO
    }

    override fun init(context: Context) {

    }

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // The API is created on the first share, and again after a failed registration. That call
        // registers the app and returns. The actual share runs later from onInitSuccess, when gWbApi
        // is already set.
        if (WeiboApiHolder.gWbApi == null) {
            WeiboApiHolder.gWbApi = WBAPIFactory.createWBAPI(activity)
            // Both meta-data values must be present. The app id is the WeiboAppId value with its
            // first two characters dropped, so a value "ab123" gives the id "123".
            val appId = Utils.getMetaDataString(activity, "WeiboAppId")?.substring(2)
            if (appId == null) {
                // Clearing gWbApi here matters: if it stayed set, the next share would skip
                // registration and try to share with an API that was never registered.
                WeiboApiHolder.gWbApi = null
                ShareManager.dispatchShareFailure(-1, "分享sdk初始化失败")
                return
            }
            val redirectUrl = Utils.getMetaDataString(activity, "WeiboRedirectUrl")
            if (redirectUrl == null) {
                WeiboApiHolder.gWbApi = null
                ShareManager.dispatchShareFailure(-1, "分享sdk初始化失败")
                return
            }
            val authInfo = AuthInfo(activity, appId, redirectUrl, "")
            val config = SdkConfig()
            config.setUserAgree(false)
            config.setUserAgreeWifiInfo(false)
            WeiboApiHolder.gWbApi?.setLoggerEnable(true)
            WeiboApiHolder.gWbApi?.registerApp(activity, authInfo, object : SdkListener {
                override fun onInitSuccess() {
                    //注意：初始化成功后续操作一定要放到这里，否则可能出现注册 失败的现象（因为注册是一个异步的操作，不要在注册后立即分享）
                    share(activity, shareType, data)
                }

                override fun onInitFailure(e: Exception?) {
                    // Reset so that the next share call runs registration again instead of using
                    // an API whose registration failed.
                    WeiboApiHolder.gWbApi = null
                    ShareManager.dispatchShareFailure(-1, "分享sdk初始化失败")
                }
            }, config)
            return
        }

        when (shareType) {
            ShareTypeConst.IMAGE -> {
                // A null img reports an argument failure. Otherwise the file path is looked up on
                // Schedulers.io(), and only the message assembly and doShare run on the main
                // thread.
                data.img?.also { image ->
                    Observable.just(0).map {
                        val imageObject = ImageObject()
                        imageObject.setImagePath(
                            image.getFileUrl(activity, false, ArrayList(), FileLimit.SinaWeibo)
                        )
                        if (!TextUtils.isEmpty(data.content)) {
                            imageObject.description = data.content
                        }
                        imageObject
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            val message = WeiboMultiMessage()
                            message.imageObject = it
                            // The caption goes into the image description and also, when it is
                            // non-empty, into a separate TextObject on the message.
                            if (data.content.isNotEmpty()) {
                                val text = TextObject()
                                text.text = data.content
                                message.textObject = text
                            }
                            WeiboShareActivity.doShare(activity, message)
                        }
                        .subscribe()
                } ?: ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享图片为空")
            }

            ShareTypeConst.TEXT -> {
                // Null or empty content fails early, since a text share has nothing else to carry.
                if (data.content.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享内容为空")
                    return
                }
                //文本分享
                val textObj = TextObject()
                textObj.text = data.content

                val multiMessage = WeiboMultiMessage()
                multiMessage.textObject = textObj
                WeiboShareActivity.doShare(activity, multiMessage)
            }

            ShareTypeConst.WEB_PAGE -> {
                val webPageObject = WebpageObject()
                // A new random UUID for each share gives every web-page object its own identify
                // value.
                webPageObject.identify = UUID.randomUUID().toString()
                webPageObject.title = data.title
                webPageObject.description = data.content

                // The app icon is used as the thumbnail both when img is null and when
                // buildThumbData returns null. In the second case the inner let yields null and
                // the elvis run block executes; a successful assignment yields Unit and skips it.
                Observable.just(webPageObject).map { obj ->
                    // 缩略图获取失败时使用应用图标
                    data.img?.let { img ->
                        img.buildThumbData(activity)?.let {
                            obj.thumbData = it
                        }
                    } ?: run {
                        obj.thumbData = Utils.compressByQuality(Utils.getAppIcon(activity), ShareConstants.MAX_SIZE_OF_THUMB, true)
                    }

                    obj

                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { obj ->
                        obj.actionUrl = data.link
                        // actionUrl and defaultText are set on the main thread after the thumbnail
                        // step, and the title is reused as defaultText.
                        obj.defaultText = data.title
                        //初始化 WeiboMultiMessage 消息对象
                        val multiMessage = WeiboMultiMessage()
                        //设置多媒体消息载体
                        multiMessage.mediaObject = obj

                        val textObj = TextObject()
                        textObj.text = data.content
                        multiMessage.textObject = textObj
                        WeiboShareActivity.doShare(activity, multiMessage)
                    }
                    .subscribe()

            }

            ShareTypeConst.MULTI_IMAGES -> {
                // The installed Weibo app's multi-image support is checked before any images are
                // copied. An app without it gets dispatchUnSupport rather than a failure.
                if (WeiboApiHolder.gWbApi?.isWBAppSupportMultipleImage == true) {
                    //分享多张图片
                    data.images?.also { imgs ->

                        MultiImagesTask(fun(img: ImageEntity): Uri {
                            // MultiImagesTask calls this once for each image, and a null path
                            // throws instead of returning a Uri.
                            val path = img.getFileUrl(
                                activity,
                                false,
                                ArrayList(),
                                FileLimit.SinaWeibo
                            ) ?: throw IllegalArgumentException("Fetch picture failed")

                            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                val orig = File(path)
                                val copy = File(activity.getExternalFilesDir(null), orig.name)
                                orig.copyTo(copy, true)
                                Uri.fromFile(copy)

                            } else {
                                val orig = File(path)
                                // The copy gets a "-tmp" suffix, so photo.jpg becomes
                                // photo.jpg-tmp. copyTo overwrites any earlier copy with the same
                                // name.
                                val copy = File(activity.getExternalFilesDir(null), orig.name + "-tmp")
                                orig.copyTo(copy, true)

                                val perm = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                // The authority must match a FileProvider declared as
                                // packageName.fileprovider, or getUriForFile throws. Read
                                // permission on the Uri is then granted to the com.sina.weibo
                                // package.
                                FileProvider.getUriForFile(
                                    activity,
                                    "${activity.packageName}.fileprovider",
                                    copy
                                ).also {
                                    activity.grantUriPermission("com.sina.weibo", it, perm)
                                }
                            }
                        }, fun(uris: List<Uri>?) {
                            // A null list means the task failed to produce Uris, and it is
                            // reported as an argument failure.
                            if (uris == null) {
                                ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "图片获取失败")
                                return
                            }

                            val multiImageObject = MultiImageObject()
                            // The Uri list is copied into a new ArrayList before it is set as the
                            // image list.
                            multiImageObject.imageList = ArrayList(uris)
                            val message = WeiboMultiMessage()
                            message.multiImageObject = multiImageObject
                            if (data.content.isNotEmpty()) {
                                val text = TextObject()
                                text.text = data.content
                                message.textObject = text
                            }
                            WeiboShareActivity.doShare(activity, message)
                        }).execute(imgs)
                    } ?: ShareManager.dispatchShareFailure(ShareError.ERROR_ARGUMENT, "分享图片为空")

                } else {
                    ShareManager.dispatchUnSupport(shareType, "设备上的微博版本不支持多图分享")
                }
            }

            else -> {
                // Every share type other than the four handled above is reported as unsupported.
                ShareManager.dispatchUnSupport(shareType, "Weibo don't support this shareType!")
            }
        }
    }

}
