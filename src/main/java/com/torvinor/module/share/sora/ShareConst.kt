/*
 * Holds the constants the share module is built on: function names, the field names of share
 * parameters, integer codes for share types and platforms, and the keys of a share config file.
 * Each group is a nested object, so callers write ShareConst.ShareInfo.TITLE and the like, and
 * every member is a compile-time constant.
 */
package com.torvinor.module.share.sora

object ShareConst {

    object FuncName {
        /**
         * Every function name starts with this prefix, so SHARE becomes "share_share" and
         * GAME_INIT becomes "share_game_init".
         */
        private const val MODULE_NAME = "share_"

        const val SHARE = "${MODULE_NAME}share"
        const val GAME_INIT = "${MODULE_NAME}game_init"
    }

    /**
     * 分享时各参数字段名
     */
    object ShareInfo {
        /**
         * These are plain string keys, and changing a value changes the key that callers must
         * supply.
         */
        const val TYPE = "type"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val URL = "url"
        const val IMAGES = "images"

        const val PLATFORM = "platform"

        // 主题名
        const val TOPICS = "topics"

        const val APP_ID = "app_id"

        const val URL_TITLE = "url_title"

        /**
         * 指定分享跳转的板块
         */
        const val FORUM = "forum"

        /**
         * 指定分享跳转的帖子
         */
        const val POST = "post"

        /**
         * 应用程序编号
         */
        const val GAME_ID = "game_id"

        /**
         * 即时游戏编号
         */
        const val INSTANT_ID = "instant"
    }

    /**
     * These are the codes for the TYPE field, numbered 1 to 3.
     */
    object ShareType {
        const val TEXT = 1
        const val IMAGE = 2

        // 用于分享网页链接
        const val WEB = 3
    }

    /**
     * These are the codes for the PLATFORM field, numbered 1 to 20 with no gaps. Each code has a
     * config key in ShareModuleKey, though some names differ: MIHOYO_FORWARD_INSTANT pairs with
     * CONFIG_MIHOYO_FORWARD and BILI_BILI with CONFIG_BILI_PIC_TEXT.
     */
    object SharePlatform {
        const val SINAWEIBO = 1
        const val QQ = 2
        const val WECHAT = 3
        const val TWITTER = 4
        const val KAKAOSTORY = 5
        const val QZONE = 6
        const val WECHATMOMENTS = 7
        const val FACEBOOK = 8
        const val INSTAGRAM = 9
        const val WHATSAPP = 10
        const val FACEBOOKMESSENGER = 11

        const val MIHOYO_MIX = 12
        const val MIHOYO_PIC = 13
        const val MIHOYO_COMMENT = 14
        const val HOYOLAB_MIX = 15
        const val HOYOLAB_PIC = 16
        const val HOYOLAB_COMMENT = 17
        const val MIHOYO_INSTANT = 18
        const val MIHOYO_FORWARD_INSTANT = 19
        const val BILI_BILI = 20
    }

    object ShareModuleKey {
        /**
         * This is the config file name. The CONFIG_ values below are mixed-case strings, and
         * string comparison matches their exact spelling.
         */
        const val SHARE_CONFIG = "share_config.json"
        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_QZONE = "QZone"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"

        const val CONFIG_MIHOYO_MIX = "MiHoYoMix"
        const val CONFIG_MIHOYO_PIC = "MiHoYoPic"
        const val CONFIG_MIHOYO_COMMENT = "MiHoYoComment"

        const val CONFIG_HOYOLAB_MIX = "HoYoLabMix"
        const val CONFIG_HOYOLAB_PIC = "HoYoLabPic"
        const val CONFIG_HOYOLAB_COMMENT = "HoYoLabComment"
        const val CONFIG_MIHOYO_INSTANT = "MiHoYoInstant"
        const val CONFIG_MIHOYO_FORWARD = "MiHoYoForward"
        const val CONFIG_BILI_PIC_TEXT = "Bilibili"

        /**
         * These two keys belong to no platform code.
         */
        const val CONFIG_QQ_BYPASS = "BypassApproval"
        const val CONFIG_HOYOLAB_BACK_TO_GAME_TIP = "backToGameTip"

    }
    
}
