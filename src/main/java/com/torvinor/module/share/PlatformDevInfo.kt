/*
 * Describes each supported share platform as an enum constant that both records its developer
 * configuration and fills a share-SDK request from a JSON payload. parseJson copies a fixed Id and
 * SortId plus any non-empty config keys into the constant's own hashMap, which getDevInfoMap hands
 * out. setPlatformShareParams reads content, title and url, attaches images through
 * setSinglePicShare or setMultiplePicShare, and sets the share type from the payload's type. Local
 * image paths for Twitter, SinaWeibo, Wechat and WechatMoments go through checkImageSize and
 * compress, which may write a "_compressed" copy beside the original and return that path instead.
 * Each constant is a single instance, so its map persists and accumulates across parseJson calls.
 */
package com.torvinor.module.share

import android.graphics.Bitmap
import android.text.TextUtils

import cn.sharesdk.framework.Platform

import com.landaRen.support.utils.ImageUtils
import com.landaRen.support.utils.LogUtils

import java.io.File

import org.json.JSONObject

/**
 * Each constant overrides the three abstract methods below; the image, type and field helpers are
 * shared and called only from those overrides.
 */
enum class PlatformDevInfo {
    /**
     * 新浪微博
     */
    SinaWeibo {
        // Returns the share SDK's own NAME constant for this platform, so a caller can map this
        // enum entry to the SDK platform.
        override fun getPlatformName(): String {
            return cn.sharesdk.sina.weibo.SinaWeibo.NAME
        }

        // Id is stored as a String and SortId as an Int, both fixed per constant; config keys are
        // copied only when the JSON has a non-empty value, so a key missing here keeps whatever an
        // earlier call stored.
        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "1"
            hashMap["SortId"] = 1
            setField(json, "AppKey")
            setField(json, "AppSecret")
            setField(json, "ShareByAppClient")
            setField(json, "RedirectUrl")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Passing SinaWeibo makes local images larger than 2097152 bytes go through compress;
            // URLs are never touched.
            setMultiplePicShare(shareParams, json, SinaWeibo)
            setShareType(shareParams, json)
        }
    },

    /**
     * QQ
     */
    QQ {
        override fun getPlatformName(): String {
            return cn.sharesdk.tencent.qq.QQ.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "7"
            hashMap["SortId"] = 2
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
            setField(json, "ShareByAppClient")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                // QQ gets the link both as the title link and as the plain url.
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
            }
            // No platform is passed, so checkImageSize returns local paths unchanged for QQ.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * 微信朋友
     */
    Wechat {
        override fun getPlatformName(): String {
            return cn.sharesdk.wechat.friends.Wechat.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "4"
            hashMap["SortId"] = 3
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "UserName")
            setField(json, "Path")
            setField(json, "BypassApproval")
            setField(json, "WithShareTicket")
            setField(json, "MiniprogramType")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Wechat shares only the first image; a local file over 10485760 bytes is compressed
            // first.
            setSinglePicShare(shareParams, json, Wechat)
            setShareType(shareParams, json)
        }
    },

    /**
     * Twitter
     */
    Twitter {
        override fun getPlatformName(): String {
            return cn.sharesdk.twitter.Twitter.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "9"
            hashMap["SortId"] = 4
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "CallbackUrl")
            setField(json, "BypassApproval")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Twitter passes itself, so local images over 3145728 bytes are compressed before
            // sharing.
            setMultiplePicShare(shareParams, json, Twitter)
            setShareType(shareParams, json)
        }
    },

    /**
     * KakaoStory (特殊需求 只能支持一张图)
     */
    KakaoStory {
        override fun getPlatformName(): String {
            return cn.sharesdk.kakao.story.KakaoStory.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "34"
            hashMap["SortId"] = 5
            setField(json, "AppKey")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
                // The site is set from content here, but if a title is also present the next block
                // overwrites it with the title.
                shareParams.setSite(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setSite(title)
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Only the first entry of images is used, and with no platform passed the local path
            // is used as is.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * QZone
     */
    QZone {
        override fun getPlatformName(): String {
            return cn.sharesdk.tencent.qzone.QZone.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "3"
            hashMap["SortId"] = 6
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * WechatMoments
     */
    WechatMoments {
        override fun getPlatformName(): String {
            return cn.sharesdk.wechat.moments.WechatMoments.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "5"
            hashMap["SortId"] = 7
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "BypassApproval")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Same single-image path as Wechat, with the same 10485760-byte limit for local files.
            setSinglePicShare(shareParams, json, WechatMoments)
            setShareType(shareParams, json)
        }
    },

    /**
     * Facebook
     */
    Facebook {
        override fun getPlatformName(): String {
            return cn.sharesdk.facebook.Facebook.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "8"
            hashMap["SortId"] = 8
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "RedirectUrl")
            setField(json, "ShareByAppClient")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
                // Facebook reuses content as the hashtag as well as the text.
                shareParams.setHashtag(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
                // The title is also sent as the quote.
                shareParams.setQuote(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * Instagram (特殊需求 只能支持一张图)
     */
    Instagram {
        override fun getPlatformName(): String {
            return cn.sharesdk.instagram.Instagram.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "28"
            hashMap["SortId"] = 9
            setField(json, "ClientId")
            setField(json, "ClientSecret")
            setField(json, "RedirectUri")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Instagram takes only the first image, without any size check.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * WhatsApp (特殊需求 只能支持一张图)
     */
    WhatsApp {
        override fun getPlatformName(): String {
            return cn.sharesdk.whatsapp.WhatsApp.NAME
        }

        override fun parseJson(json: JSONObject) {
            // WhatsApp reads no config keys, so its map holds only Enable, Id and SortId.
            hashMap["Id"] = "35"
            hashMap["SortId"] = 10
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // WhatsApp takes only the first image, without any size check.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },

    /**
     * FacebookMessenger
     */
    FacebookMessenger {
        override fun getPlatformName(): String {
            return cn.sharesdk.facebookmessenger.FacebookMessenger.NAME
        }

        override fun parseJson(json: JSONObject) {
            hashMap["Id"] = "39"
            hashMap["SortId"] = 11
            setField(json, "AppId")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val cont = json.optString("content")
            val title = json.optString("title")
            val url = json.optString("url")
            if (!TextUtils.isEmpty(cont)) {
                shareParams.setText(cont)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Here the type is set before the images, the reverse of the other constants.
            setShareType(shareParams, json)
            setMultiplePicShare(shareParams, json)
        }
    };

    /**
     * 获取平台名字
     */
    abstract fun getPlatformName(): String

    /**
     * 解析 json 记录可以设置的需要的字段
     */
    abstract fun parseJson(json: JSONObject)

    /**
     * 设置平台分享内容
     */
    abstract fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject)

    /**
     * 平台信息
     */
    val hashMap: HashMap<String, Any> = HashMap()

    /**
     * Runs once per constant when the enum is initialised, so every map starts with Enable as the
     * String "true" before any parseJson call.
     */
    init {
        hashMap["Enable"] = "true"
    }

    /**
     * Returns the live map, not a copy, so a caller's changes alter this constant's stored state.
     */
    fun getDevInfoMap(): HashMap<String, Any> {
        return hashMap
    }

    /**
     * 获取字段
     */
    fun setField(json: JSONObject, key: String) {
        // optString yields an empty string for a missing key, which the next check skips; a
        // non-string JSON value is stored as its string form.
        val optString = json.optString(key)
        if (!TextUtils.isEmpty(optString)) {
            hashMap[key] = optString
        }
    }

    /**
     * 判断是否是网络路径
     */
    fun isNetworkResource(content: String): Boolean {
        return !TextUtils.isEmpty(content)
                && (content.startsWith("http:") || content.startsWith("https:"))
    }

    /**
     * 设置分享类型
     */
    fun setShareType(shareParams: Platform.ShareParams, json: JSONObject) {
        // getInt throws a JSONException when type is missing or not numeric, aborting the rest of
        // the caller's setup; values 1 and 2 pass through, 3 maps to 4, and any other value leaves
        // the share type unset.
        val type = json.getInt("type")
        when (type) {
            1 -> {
                shareParams.setShareType(1)
            }
            2 -> {
                shareParams.setShareType(2)
            }
            3 -> {
                shareParams.setShareType(4)
            }
        }
    }

    /**
     * 分享单张图
     */
    fun setSinglePicShare(shareParams: Platform.ShareParams, json: JSONObject, platformDevInfo: PlatformDevInfo? = null) {
        // A missing or empty images array sets no image at all.
        val jsonArray = json.optJSONArray("images")
        if (jsonArray != null && jsonArray.length() > 0) {
            // Later entries are ignored; for example ["a.jpg", "b.jpg"] shares only a.jpg.
            val image = jsonArray.getString(0)
            if (isNetworkResource(image)) {
                shareParams.setImageUrl(image)
            } else {
                val imagePath = checkImageSize(platformDevInfo, image)
                shareParams.setImagePath(imagePath)
            }
        }
    }

    /**
     * 分享多张图
     */
    fun setMultiplePicShare(shareParams: Platform.ShareParams, json: JSONObject, platformDevInfo: PlatformDevInfo? = null) {
        // A missing images array, or one of length 0, sets nothing.
        val jsonArray = json.optJSONArray("images")
        jsonArray?.let {
            val length = jsonArray.length()
            // A single entry is sent through the single-image setters rather than as a one-element
            // array.
            if (length == 1) {
                val image = jsonArray.getString(0)
                if (isNetworkResource(image)) {
                    shareParams.setImageUrl(image)
                } else {
                    val imagePath = checkImageSize(platformDevInfo, image)
                    shareParams.setImagePath(imagePath)
                }
            } else if (length > 1) {
                val images = Array(length) { "" }
                for (i in 0 until jsonArray.length()) {
                    var image = jsonArray.getString(i)
                    if (!isNetworkResource(image)) {
                        // A local path may be replaced by the path of a compressed copy.
                        image = checkImageSize(platformDevInfo, image)
                    }
                    images[i] = image
                }
                shareParams.setImageArray(images)
            }
        }
    }

    /**
     * 检查图片大小，如果太大则压缩
     */
    private fun checkImageSize(platformDevInfo: PlatformDevInfo?, imagePath: String): String {
        // Only these four platforms get a size check; null or any other constant returns the path
        // unchanged.
        if (platformDevInfo == Twitter
            || platformDevInfo == SinaWeibo
            || platformDevInfo == Wechat
            || platformDevInfo == WechatMoments) {
            return compress(platformDevInfo, imagePath)
        }
        return imagePath
    }

    /**
     * 压缩图片到合适的size
     */
    private fun compress(platformDevInfo: PlatformDevInfo?, imagePath: String): String {
        // Limits are in bytes because they are compared with File.length; the 0 branch is not
        // reached through checkImageSize.
        val maxSize: Int = if (platformDevInfo == Twitter) {
            3145728
        } else if (platformDevInfo == SinaWeibo) {
            2097152
        } else if (platformDevInfo == Wechat || platformDevInfo == WechatMoments) {
            10485760
        } else {
            0
        }

        val file = File(imagePath)
        // A path that does not exist, names a directory, or is at or under the limit is returned
        // as given, with no copy written.
        if ((!file.exists() || file.isDirectory) || file.length() <= maxSize) {
            return imagePath
        }
        // A name without a dot cannot be split into base and extension, so the original path is
        // returned.
        val suffixIndex = file.name.lastIndexOf(".")
        if (suffixIndex == -1) {
            return imagePath
        }
        val preName = file.name.substring(0, suffixIndex)
        val suffixName = file.name.substring(suffixIndex)
        // For photo.jpg this builds photo_compressed.jpg in the same directory, splitting at the
        // last dot, so a.b.png becomes a.b_compressed.png.
        val compressFile = File(file.parent, preName + "_compressed" + suffixName)
        // Removing a stale copy makes the loop condition true at first, so at least one pass
        // always writes afresh rather than reusing an earlier result.
        if (compressFile.exists()) {
            compressFile.delete()
        }
        // Quality starts at 100 and reduce at full scale; each pass tightens one of them.
        var quality = 100
        var reduce = 1.0
        // Loops until the compressed file is no larger than maxSize, or a pass writes none. Each pass
        // re-encodes from the original imagePath, not from the previous output, so only the
        // settings tighten between passes.
        while (!compressFile.exists() || compressFile.length() > maxSize) {
            LogUtils.d(
                "Twitter" + " file " + imagePath + ", compressed to file "
                        + compressFile.absolutePath + "(" + compressFile.length() + ")")

            val format = ImageUtils.getFormat(imagePath)
            // Quality falls on every pass, even when resolution is used; from 100 it runs 70, 49,
            // 34, 23, 16, 11, then 7.
            quality = (quality * 0.7).toInt()
            // Non-PNG files are re-encoded at lower quality while it stays above 10; PNG files,
            // and any file once quality reaches 7 or less, are scaled down instead.
            if (format != Bitmap.CompressFormat.PNG && quality > 10) {
                ImageUtils.compressByQuality(imagePath, compressFile.absolutePath, quality)
            } else {
                // The scale halves on each resolution pass, 0.5, 0.25, 0.125 and so on, so each
                // such pass roughly quarters the pixel count.
                reduce /= 2.0
                ImageUtils.compressByResolution(imagePath, compressFile.absolutePath, reduce)
            }
            // A pass that writes no file (the picture cannot be decoded or written) ends the loop,
            // and the original is shared at full size.
            if (!compressFile.exists()) {
                return imagePath
            }
        }
        // The compressed copy stays on disk beside the original, and its path replaces the
        // original in the share parameters.
        return compressFile.absolutePath
    }
}
