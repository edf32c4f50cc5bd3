/*
 * Shared constants for the share module: a metadata key for the file provider, the thumbnail size
 * cap, platform class names, string codes for share types and platforms, per-target file size
 * limits in bytes, and error codes.
 */
package com.landaren.sora.share.core

object ShareConstants {
    const val META_KEY_FILE_PROVIDER = "ShareFileProvider"

    /**
     * 32 * 1000 = 32000 bytes, in decimal thousands. FileImage compares a file's length against
     * this and compresses larger thumbnails to fit.
     */
    const val MAX_SIZE_OF_THUMB: Long = 32 * 1000

    /**
     * Platform implementations are given by fully qualified class name as plain strings, so a
     * renamed or moved class must be updated here by hand.
     */
    val PLATFORMS = listOf(
        "com.landaren.sora.share.weibo.WeiboPlatform",
        "com.landaren.sora.share.qq.QQPlatform",
        "com.landaren.sora.share.weixin.WeixinFriendPlatform",
        "com.landaren.sora.share.twitter.TwitterPlatform",
        "com.landaren.sora.share.kakao.KakaoStoryPlatform",
        "com.landaren.sora.share.qq.QZonePlatform",
        "com.landaren.sora.share.weixin.WeixinTimelinePlatform",
        "com.landaren.sora.share.facebook.FacebookPlatform",
        "com.landaren.sora.share.instagram.InstagramPlatform",
        "com.landaren.sora.share.whatsapp.WhatsAppPlatform",
        "com.landaren.sora.share.facebook.MessengerPlatform",
        "com.landaren.sora.share.hyperion.HyperionPlatform",
        "com.landaren.sora.share.reddit.RedditPlatform",
        "com.landaren.sora.share.hoyolab.HoyolabPlatform",
        "com.landaren.sora.share.bilibili.BiliSharePlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
        "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
        "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
        "com.landaren.sora.share.qq.bypass.QZoneByPassPlatform"
    )


    /**
     * Share type codes are strings, not numbers, so comparisons must use string equality.
     */
    object ShareTypeConst {
        const val TEXT = "1"
        const val IMAGE = "2"
        const val WEB_PAGE = "3"
        const val HYPERION = "4"
        const val MULTI_IMAGES = "5"
        const val BILI_BILI = "6"
    }

    /**
     * Platform codes are distinct numeric strings, one per platform constant, from "1" to "19".
     */
    object SharePlatformConst {
        const val SINA_WEIBO = "1"
        const val QQ_FRIENDS = "2"
        const val WECHAT_FRIENDS = "3"
        const val TWITTER = "4"
        const val KAKAO_STORY = "5"
        const val QQ_ZONE = "6"
        const val WECHAT_TIMELINE = "7"
        const val FACEBOOK = "8"
        const val INSTAGRAM = "9"
        const val WHATSAPP = "10"
        const val MESSENGER = "11"
        const val HYPERION = "12"
        const val REDDIT = "13"
        const val HOYOLAB = "14"
        const val BILIBILI = "15"
        const val WECHAT_FRIENDS_BYPASS = "16"
        const val WECHAT_TIMELINE_BYPASS = "17"
        const val QQ_FRIENDS_BYPASS = "18"
        const val QQ_ZONE_BYPASS = "19"

    }

    /**
     * Sizes in bytes using binary megabytes, e.g. 1024 * 1024 * 10 = 10485760. These suit the
     * fileLimit argument of getFileUrl.
     */
    object FileLimit {
        /**
         * 微信限制10M
         */
        const val WeChat = 1024 * 1024 * 10L

        /**
         * 朋友圈限制10M
         */
        const val WeChatMoments = 1024 * 1024 * 10L

        /**
         * QQ限制5M
         */
        const val QQ = 1024 * 1024 * 5L

        /**
         * Twitter限制3M
         * 新浪微博限制2M
         */
        const val TWITTER = 1024 * 1024 * 3L
        const val SinaWeibo = 1024 * 1024 * 2L
        const val HoYoLabPIC = 1024 * 1024 * 10L
        const val MiHoYoPIC = 1024 * 1024 * 2L
        const val MiHoYoMIX = 1024 * 1024 * 2L
        const val MiHoYoComment = 1024 * 1024 * 2L
    }

    /**
     * Error codes are negative integers, with -1 reserved for an unknown error.
     */
    object ShareError {
        const val ERROR_UNKNOWN = -1
        const val ERROR_ARGUMENT = -2
        const val ERROR_CALL_INIT_FIRST = -3
        const val ERROR_QQ_CANNOT_SHARE_TEXT = -4
    }
}
