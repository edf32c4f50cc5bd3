/*
 * Turns a JSON share request from the host into a ShareManager call, after a one-time init that
 * registers every platform class that can be loaded by reflection. share checks the init flag and
 * null input, then doShare parses the JSON, maps the numeric platform to a SharePlatformConst
 * value and takes one of four routes: a MysShareBean for the MIHOYO_* and HOYOLAB_* codes, a
 * DynamicAction for BILI_BILI, or a text, image or web share for the rest. Images given as Base64
 * are first written to files named by their list index, while URLs and local paths pass through
 * unchanged. Each outcome reaches the host's IShareModule.IShareCallback, either directly or
 * through the ShareCallback adapter built in getShareCallback.
 */
package com.torvinor.module.share.sora

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.Utility
import com.landaren.combo.interf.IShareModule
import com.landaren.sora.share.core.BiliShareAction
import com.landaren.sora.share.core.DynamicAction
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.MysShareBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareCallback
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.ShareConstants.SharePlatformConst
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sora 分享处理
 */
class ShareHandler private constructor() {
    /**
     * Becomes true only after injectPlatformAndInit returns without throwing, and share refuses
     * every request until then. It is a plain var with no locking.
     */
    var isInit = false

    companion object {
        /**
         * The private constructor means this holder-created object is the only ShareHandler, and
         * callers reach it through this property.
         */
        var instance: ShareHandler = HandlerHolder.holder
    }

    private object HandlerHolder {
        val holder = ShareHandler()
    }

    /**
     * Runs the platform injection at most once per successful call. A thrown exception is only
     * logged and leaves isInit false, so a later init call tries again.
     */
    fun init(context: Context) {
        try {
            if (!isInit) {
                ShareManager.injectPlatformAndInit(context, getPlatforms())
                isInit = true
            }
        } catch (e: Exception) {
            ComboLog.d("Initialization failed", e)
        }
    }

    /**
     * Builds the list in the order of the names below and keeps only the classes that load and
     * instantiate. Throwable is caught so that a missing class, a linkage error or a failed cast
     * skips just that entry. If none load, the result is empty.
     */
    private fun getPlatforms(): List<Platform> {
        val platforms = mutableListOf<Platform>()
        for (fullClassName in listOf(
            "com.landaren.sora.share.weibo.WeiboPlatform",
            "com.landaren.sora.share.qq.QQPlatform",
            "com.landaren.sora.share.twitter.TwitterPlatform",
            "com.landaren.sora.share.kakao.KakaoStoryPlatform",
            "com.landaren.sora.share.qq.QZonePlatform",
            "com.landaren.sora.share.facebook.FacebookPlatform",
            "com.landaren.sora.share.instagram.InstagramPlatform",
            "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
            "com.landaren.sora.share.facebook.MessengerPlatform",
            "com.landaren.sora.share.hyperion.HyperionPlatform",
            "com.landaren.sora.share.hoyolab.HoyolabPlatform",
            "com.landaren.sora.share.bilibili.BiliSharePlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
            "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
        )) {
            try {
                val cls = Class.forName(fullClassName)
                // newInstance needs an accessible no-arg constructor. A class that is not a
                // Platform fails this cast and is skipped by the catch.
                val platform = cls.newInstance() as Platform
                platforms.add(platform)
            } catch (e: Throwable) {
                ComboLog.d("Fail to add platform($fullClassName)!")
            }
        }

        return platforms
    }

    /**
     * 分享
     *
     * @param params 分享参数
     * @param callback 分享回调
     */
    fun share(params: String?, callback: IShareModule.IShareCallback?) {
        // The init check comes before the null check, and both report SHARE_SHARE_FAILED with
        // different messages. A null callback turns every result into a no-op.
        if (isInit) {
            ComboLog.i("share")
            if (params == null) {
                callback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | empty parameters"
                )
            } else {
                doShare(params, callback)
            }
        } else {
            callback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | not initialized successfully"
            )
        }
    }

    /**
     * Reads "platform" and "type" with getInt, so a missing or non-numeric value throws.
     * getSharePlatform also throws for an unknown code, and it runs before any route is chosen, so
     * every accepted code must appear in its when. All of these errors end in the catch at the
     * bottom.
     */
    private fun doShare(params: String, comboCallback: IShareModule.IShareCallback?) {
        try {
            val jsonArgs = JSONObject(params)
            val platformNum = jsonArgs.getInt("platform")
            val soraSharePlatform = getSharePlatform(platformNum)

            val type = jsonArgs.getInt("type")
            // optString returns an empty string for a missing key, so these values are never null
            // here.
            val text = jsonArgs.optString("content")
            val imageTitle = jsonArgs.optString("title")
            val linkTitle = jsonArgs.optString("url_title")
            val detailUrl = jsonArgs.optString("url")
            val isHyperion = isHyperionShare(platformNum)
            val isHoYoLab = isHoYoLabShare(platformNum)
            val isBili = platformNum == ShareConst.SharePlatform.BILI_BILI

            // Hyperion and HoYoLab shares get a callback that reports success on start and stays
            // silent on cancel. Bili and the common route report success only when the share
            // finishes.
            val callback = getShareCallback(platformNum, type, params, isHyperion || isHoYoLab, comboCallback)
            // For a JSON array value, optString returns the array's JSON text, which
            // GsonUtils.toList later parses into strings.
            val imageStr = jsonArgs.optString("images")
            val forum = jsonArgs.optString("forum")
            val topic = jsonArgs.optString("topics")
            val postId = jsonArgs.optString("post")
            val gid = jsonArgs.optString("app_id")
            val instantId = jsonArgs.optString("instant")
            // For BILI_BILI, the when in getShareBean falls through to -1, so shareBean stays null
            // and the Bili branch below uses bilibiliShareAction instead.
            val shareBean = if (isHyperion || isHoYoLab || isBili) getShareBean(
                platformNum,
                text,
                imageTitle,
                linkTitle,
                imageStr,
                detailUrl,
                forum,
                topic,
                postId,
                gid,
                instantId,
            ) else null

            val bilibiliShareAction: DynamicAction? = if(isBili){
                // Topics and images arrive as JSON string lists. Only the first topic is passed to
                // the dynamic, and empty text, images or topics are not set at all.
                val topicStringList = GsonUtils.toList(topic, String::class.java)
                val imageStringList = GsonUtils.toList(imageStr, String::class.java)
                BiliShareAction.shareDynamic().apply {
                    if (text.isNullOrEmpty().not()) setShareText(text)
                    if (imageStringList.isNullOrEmpty().not()) setImgList(imageStringList)
                    if (topicStringList.isNullOrEmpty().not()) setTopic(topicStringList[0])
                }
            }else  null

            // If the bean or action is null, no share starts and no result is sent to the host.
            if (isHyperion) {
                if (shareBean != null) {
                    ShareManager.hyperionShare(SDKConfig.instance.activity, callback, shareBean)
                }
            } else if (isHoYoLab) {
                if (shareBean != null) {
                    ShareManager.hoyolabShare(SDKConfig.instance.activity, callback, shareBean)
                }
            } else if (isBili) {
                if(bilibiliShareAction != null){
                    ShareManager.biliShare(SDKConfig.instance.activity, callback, bilibiliShareAction)
                }
            } else {
                // The common route reads "images" again as a JSONArray. If the value is not an
                // array, optJSONArray yields null and the list is empty, so an IMAGE share then
                // reports "image empty".
                val imageList = getShareImages(jsonArgs.optJSONArray("images"))
                doCommonShare(
                    type, soraSharePlatform, callback,
                    text, imageList, imageTitle, detailUrl, comboCallback
                )
            }
        } catch (e: Exception) {
            // Catches malformed JSON, a missing platform or type, an unknown platform code and
            // exceptions thrown by the ShareManager calls, and reports all of them with this one
            // message.
            ComboLog.d("Caught error when share", e)
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_FAILED,
                "share failed | parameters are not the type of json"
            )
        }
    }

    /**
     * 构造对应 MysShareBean
     */
    private fun getShareBean(
        platformNum: Int,
        text: String?,
        imageTitle: String?,
        linkTitle: String?,
        imagesJsonStr: String?,
        detailUrl: String?,
        forum: String?,
        topicJsonStr: String?,
        postId: String?,
        gid: String?,
        instantId: String?
    ): MysShareBean? {
        // Stays null when platformNum maps to no bean kind, and the caller treats null as nothing
        // to share.
        var shareBean: MysShareBean? = null
        val packageName = ComboApplication.getContext().packageName
        // Maps each code to a builder: kind 0 is a post with a link, 1 an image post, 2 a comment,
        // 3 an instant and 4 a forward. For example, HOYOLAB_PIC gives 1, which selects
        // MysShareBean.imgPost below.
        val beanKind = when (platformNum) {
            ShareConst.SharePlatform.MIHOYO_PIC, ShareConst.SharePlatform.HOYOLAB_PIC -> 1
            ShareConst.SharePlatform.MIHOYO_MIX, ShareConst.SharePlatform.HOYOLAB_MIX -> 0
            ShareConst.SharePlatform.MIHOYO_COMMENT, ShareConst.SharePlatform.HOYOLAB_COMMENT -> 2
            ShareConst.SharePlatform.MIHOYO_INSTANT -> 3
            ShareConst.SharePlatform.MIHOYO_FORWARD_INSTANT -> 4
            else -> -1
        }
        // The tip is read from the share config but not used further
        try {
            val assets =  ComboApplication.getContext().assets
            val inputStr =  assets.open("share_config.json").bufferedReader().use { it.readText() }
            JSONObject(inputStr).getJSONObject("HoYoLabMix").getString("backToGameTip")
        }catch (e:Exception){
            ComboLog.d("Caught error when share",e)
        }
        // These lists are built from the raw JSON text that doShare read with optString.
        val topicList = GsonUtils.toList(topicJsonStr, String::class.java)
        val imagesList = GsonUtils.toList(imagesJsonStr, String::class.java)
        when (beanKind) {
            0 -> {
                shareBean = MysShareBean.post(packageName)
                if (!imageTitle.isNullOrEmpty()) shareBean.title = imageTitle
                if (!text.isNullOrEmpty()) shareBean.setText(text)
                addImage(shareBean, imagesList)
                // linkTitle comes from optString and so is never null here. The fallbacks to
                // imageTitle and "" apply only to null.
                if (!detailUrl.isNullOrEmpty()) shareBean.addLink(detailUrl,linkTitle ?:imageTitle ?: "")
                if (!forum.isNullOrEmpty()) shareBean.forumId = forum
                if (!topicList.isNullOrEmpty()) {
                    for (topic in topicList.iterator()) {
                        shareBean.addTopic(topic)
                    }
                }
            }
            1 -> {
                shareBean = MysShareBean.imgPost(packageName)
                if (!imageTitle.isNullOrEmpty()) shareBean.title = imageTitle
                if (!text.isNullOrEmpty()) shareBean.setText(text)
                addImage(shareBean, imagesList)
                if (!forum.isNullOrEmpty()) shareBean.forumId = forum
                if (!topicList.isNullOrEmpty()) for (topic in topicList.iterator()) {
                    shareBean.addTopic(topic)
                }
            }
            2 -> {
                // The comment targets postId, or an empty id when postId is null.
                shareBean = MysShareBean.comment(packageName, postId ?: "")
                if (!text.isNullOrEmpty()) shareBean.setText(text)
                addImage(shareBean, imagesList)
            }
            // The instant kind takes an app id and topics but no title or forum.
            3 -> {
                shareBean = MysShareBean.instant(packageName)
                if (!gid.isNullOrEmpty()) shareBean.appId = gid
                if (!text.isNullOrEmpty()) shareBean.setText(text)
                if (!topicList.isNullOrEmpty()) for (topic in topicList.iterator()) {
                    shareBean.addTopic(topic)
                }
                addImage(shareBean, imagesList)
            }
            // The forward kind carries the post and instant ids it refers to, and it has no
            // topics.
            4 -> {
                shareBean = MysShareBean.forward(packageName)
                if (!gid.isNullOrEmpty()) shareBean.appId = gid
                if (!text.isNullOrEmpty()) shareBean.setText(text)
                if (!postId.isNullOrEmpty()) shareBean.postId = postId
                if (!instantId.isNullOrEmpty()) shareBean.instantId = instantId
                addImage(shareBean, imagesList)
            }
        }
        return shareBean
    }

    /**
     * 填充图片信息
     */
    private fun addImage(bean: MysShareBean, imagesList: MutableList<String>) {
        // Each entry goes through one of three paths. Base64 data is written to a file and added
        // as a local image, a network resource is added as a remote image, and anything else is
        // treated as a local path. The file name uses the entry's position in the whole list, so
        // later shares overwrite earlier files with the same index.
        for ((index, imageStr) in imagesList.withIndex()) {
            if (ImageUtils.isBase64Image(imageStr)) {
                // Base64 data whose format cannot be read is saved with a png extension.
                val format = ImageUtils.getBase64ImageFormat(imageStr) ?: "png"
                val outPutPath = getDefaultPath(index, format)
                val isSuccess = Utility.convertBase64ToFile(imageStr, outPutPath)
                // A failed conversion drops only this image, and the loop goes on with the rest.
                if (isSuccess) {
                    bean.addLocalImage(SDKConfig.instance.activity, outPutPath)
                } else {
                    ComboLog.d("Not supported Base64 converted to storage file $imageStr")
                }
            } else {
                if (Utility.isNetworkResource(imageStr)) {
                    bean.addRemoteImage(imageStr)
                }else{
                    bean.addLocalImage(SDKConfig.instance.activity, imageStr)
                }
            }
        }
    }

    /**
     * 渠道好友分享
     */
    private fun doCommonShare(
        type: Int,
        soraSharePlatform: String,
        callback: ShareCallback,
        text: String,
        imageList: List<ImageEntity>,
        title: String,
        url: String,
        comboCallback: IShareModule.IShareCallback?
    ) {
        // A type other than TEXT, IMAGE or WEB starts nothing and sends no result to the host.
        when (type) {
            ShareConst.ShareType.TEXT -> ShareManager.shareText(
                SDKConfig.instance.activity,
                soraSharePlatform,
                callback,
                text
            )

            // An empty list is reported straight to the host's callback, because ShareManager is
            // never called and so the ShareCallback adapter never fires.
            ShareConst.ShareType.IMAGE -> if (imageList.isEmpty()) {
                comboCallback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | image empty"
                )
            } else ShareManager.shareMultiImages(
                SDKConfig.instance.activity,
                soraSharePlatform,
                callback,
                imageList,
                true,
                text
            )
            // Here title carries the "title" field and url carries the "url" field, as
            // passed from doShare. The first image, if any, goes with the page.
            ShareConst.ShareType.WEB -> ShareManager.shareWebPage(
                SDKConfig.instance.activity,
                soraSharePlatform,
                callback,
                title,
                text,
                imageList.firstOrNull(),
                url
            )
        }
    }

    /**
     * A null array gives an empty list. Entries whose Base64 conversion fails are dropped, so file
     * indices follow positions in the JSON array rather than positions in the result. For example,
     * with a failed first entry, the second image is still saved as share_pic_1.
     */
    private fun getShareImages(jsonImages: JSONArray?): List<ImageEntity> {
        val imageList = mutableListOf<ImageEntity>()
        if (jsonImages != null) {
            val size = jsonImages.length()
            var index = 0
            while (index < size) {
                val imageStr = jsonImages.getString(index)
                val imageEntity = getImageEntity(index, imageStr)
                if (imageEntity != null) {
                    imageList.add(imageEntity)
                }
                index++
            }
        }
        return imageList
    }

    /**
     * Returns a file entity for Base64 data once it is saved, a URL entity for network resources
     * and a file entity for any other string. It returns null only when the Base64 data cannot be
     * written.
     */
    private fun getImageEntity(index: Int, imageStr: String): ImageEntity? {
        if (ImageUtils.isBase64Image(imageStr)) {
            val format = ImageUtils.getBase64ImageFormat(imageStr)
            val outPutPath = getDefaultPath(index, format ?: "png")
            val isSuccess = Utility.convertBase64ToFile(imageStr, outPutPath)
            return if (isSuccess) {
                ImageEntity.ofFile(outPutPath)
            } else {
                ComboLog.d("Not supported Base64 converted to storage file");
                null
            }
        } else {
            return if (Utility.isNetworkResource(imageStr)) {
                ImageEntity.ofUrl(imageStr)
            } else {
                ImageEntity.ofFile(imageStr)
            }
        }
    }

    /**
     * 获取分享回调
     */
    private fun getShareCallback(
        platformNum: Int, type: Int, params: String, justCallbackSuccess: Boolean = false,
        comboCallback: IShareModule.IShareCallback?
    ): ShareCallback {
        return object : ShareCallback {
            val data = hashMapOf<String, Any>(
                "platform" to platformNum,
                "type" to type
            )

            /**
             * Reported as SHARE_SHARE_NOT_INSTALLED no matter which justCallbackSuccess mode is
             * set.
             */
            override fun onPlatformNotInstall(platform: String) {
                comboCallback?.onShareResult(
                    ShareResult.SHARE_SHARE_NOT_INSTALLED,
                    "share failed | App not installed"
                )
            }

            override fun onShareCancel(platform: String) {
                if (!justCallbackSuccess) {
                    comboCallback?.onShareResult(
                        ShareResult.SHARE_SHARE_CANCEL,
                        "share failed | sharing cancelled"
                    )
                }
            }

            /**
             * The SDK's code and message are only logged, and the host always gets the same fixed
             * failure text.
             */
            override fun onShareFailure(platform: String, code: Int, msg: String) {
                ComboLog.d("onShareFailure(code:$code,msg:$msg)")
                comboCallback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed | sharing failed"
                )
            }

            override fun onShareStart(platform: String) {
                ComboLog.d("onShareStart")
                if (justCallbackSuccess) {
                    comboCallback?.onShareResult(0, "share success")
                }
            }

            override fun onShareSuccess(platform: String) {
                if (justCallbackSuccess.not()) {
                    comboCallback?.onShareResult(0, "share success")
                }
            }

            /**
             * The message names the host's numeric platform code rather than the SDK platform
             * string it was given.
             */
            override fun onShareUnSupported(platform: String, shareType: String, msg: String) {
                comboCallback?.onShareResult(
                    ShareResult.SHARE_SHARE_FAILED,
                    "share failed because of unsupported platform($platformNum)"
                )
            }
        }
    }

    /**
     * 获取分享渠道
     */
    private fun getSharePlatform(ownPlatform: Int): String {
        // Maps the host's numeric codes to SDK platform strings. All MIHOYO_* codes map to
        // HYPERION and all HOYOLAB_* codes to HOYOLAB. An unknown code throws, which doShare turns
        // into a failure result.
        return when (ownPlatform) {
            ShareConst.SharePlatform.SINAWEIBO -> SharePlatformConst.SINA_WEIBO
            // Reads the "BypassApproval" flag under "QQ" in the share_config.json asset to choose
            // between the two QQ friend targets. A missing file, missing key or parse error falls
            // back to QQ_FRIENDS_BYPASS.
            ShareConst.SharePlatform.QQ -> try {
                val assets =  ComboApplication.getContext().assets
                val inputStr =  assets.open("share_config.json").bufferedReader().use { it.readText() }
                val byPassQQShare = JSONObject(inputStr).getJSONObject("QQ").getBoolean("BypassApproval")
                if (byPassQQShare)
                    SharePlatformConst.QQ_FRIENDS_BYPASS
                else SharePlatformConst.QQ_FRIENDS
            } catch (e: Exception) {
                ComboLog.d("Caught error when share", e)
                SharePlatformConst.QQ_FRIENDS_BYPASS
            }
            // Both WeChat codes always map to their bypass targets and read no config.
            ShareConst.SharePlatform.WECHAT -> SharePlatformConst.WECHAT_FRIENDS_BYPASS
            ShareConst.SharePlatform.TWITTER -> SharePlatformConst.TWITTER
            ShareConst.SharePlatform.KAKAOSTORY -> SharePlatformConst.KAKAO_STORY
            ShareConst.SharePlatform.QZONE -> SharePlatformConst.QQ_ZONE
            ShareConst.SharePlatform.WECHATMOMENTS -> SharePlatformConst.WECHAT_TIMELINE_BYPASS
            ShareConst.SharePlatform.FACEBOOK -> SharePlatformConst.FACEBOOK
            ShareConst.SharePlatform.INSTAGRAM -> SharePlatformConst.INSTAGRAM
            ShareConst.SharePlatform.WHATSAPP -> SharePlatformConst.WHATSAPP
            ShareConst.SharePlatform.FACEBOOKMESSENGER -> SharePlatformConst.MESSENGER
            ShareConst.SharePlatform.MIHOYO_MIX, ShareConst.SharePlatform.MIHOYO_PIC, ShareConst.SharePlatform.MIHOYO_COMMENT, ShareConst.SharePlatform.MIHOYO_INSTANT, ShareConst.SharePlatform.MIHOYO_FORWARD_INSTANT -> SharePlatformConst.HYPERION
            ShareConst.SharePlatform.HOYOLAB_MIX, ShareConst.SharePlatform.HOYOLAB_PIC, ShareConst.SharePlatform.HOYOLAB_COMMENT -> SharePlatformConst.HOYOLAB
            ShareConst.SharePlatform.BILI_BILI -> SharePlatformConst.BILIBILI
            else -> throw IllegalArgumentException("Not found platform: $ownPlatform")
        }
    }

    /**
     * 获取图片本地路径
     */
    private fun getDefaultPath(index: Int, imageFormat: String): String {
        // For example, index 2 and format "jpg" give share_pic_2.jpg. It is stored in the
        // activity's external files directory when external storage is mounted, and in its
        // internal files directory otherwise.
        val fileName = "share_pic_${index}.$imageFormat"
        ComboLog.d("fileName: $fileName");

        val isSDCardAvailable = TextUtils.equals(
            Environment.getExternalStorageState(),
            Environment.MEDIA_MOUNTED
        )
        if (isSDCardAvailable) {
            val externalFilesDir = SDKConfig.instance.activity.getExternalFilesDir(null)?.absolutePath
            return "$externalFilesDir/$fileName"
        } else {
            val filesDir = SDKConfig.instance.activity.filesDir?.absolutePath
            return "$filesDir/$fileName"
        }
    }

    /**
     * 是否需要 HoYoLab 分享
     */
    private fun isHoYoLabShare(platformNum: Int) = platformNum == ShareConst.SharePlatform.HOYOLAB_COMMENT || platformNum == ShareConst.SharePlatform.HOYOLAB_MIX || platformNum == ShareConst.SharePlatform.HOYOLAB_PIC

    /**
     * 是否需要米游社分享
     */
    private fun isHyperionShare(platformNum: Int) =
        platformNum == ShareConst.SharePlatform.MIHOYO_COMMENT || platformNum == ShareConst.SharePlatform.MIHOYO_MIX || platformNum == ShareConst.SharePlatform.MIHOYO_PIC || platformNum == ShareConst.SharePlatform.MIHOYO_INSTANT || platformNum == ShareConst.SharePlatform.MIHOYO_FORWARD_INSTANT

    /**
     * 是否需要微信相关分享
     */
    private fun isWeChatShare(platformNum: Int) = platformNum == ShareConst.SharePlatform.WECHAT || platformNum == ShareConst.SharePlatform.WECHATMOMENTS
}
