/*
 * Reads the notice endpoint URLs from the current config and returns an empty string when one is
 * unset; both pop-image URLs lose their final character.
 */
package com.torvinor.module.notice.constants

import com.torvinor.support.config.ConfigCenter

object NoticeH {

    fun getCheckPopImagesUrl(): String =
        ConfigCenter.currentConfig().envConfigUrl.checkPopImages?.dropLast(1) ?: ""

    fun getCheckPopNoticeUrl(): String =
        ConfigCenter.currentConfig().envConfigUrl.checkPopNotice ?: ""

    fun getConsumePopImageUrl(): String =
        ConfigCenter.currentConfig().envConfigUrl.consumePopImage?.dropLast(1) ?: ""
}
