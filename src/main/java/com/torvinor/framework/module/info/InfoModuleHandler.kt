/*
 * Keeps one InfoModuleHandler whose only stored field is game. Each other property reads live from
 * SDKInfo and is deprecated at ERROR level, so Kotlin code that references it fails to compile,
 * and the annotation names the SDKInfo member to use instead.
 */
package com.torvinor.framework.module.info

import com.torvinor.support.base.info.SDKInfo
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class InfoModuleHandler private constructor() {
    companion object {
        val instance = InfoHandlerHolder.holder
    }

    object InfoHandlerHolder {
        val holder = InfoModuleHandler()
    }

    /**
     * Nullable and starts empty; nothing here links it to SDKInfo.callerInfo.game.
     */
    var game: String? = ""

    @Deprecated(
        level = DeprecationLevel.ERROR,
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.callerInfo.gameBiz", "com.torvinor.support.base.info.SDKInfo")
    )
    /**
     * These getters read SDKInfo on each access, so they reflect later env or biz updates.
     */
    val gameBiz: String
        get() = SDKInfo.gameBiz()

    @Deprecated(
        level = DeprecationLevel.ERROR,
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.channelId", "com.torvinor.support.base.info.SDKInfo")
    )
    val channelId: Int
        get() = SDKInfo.channelId

    @Deprecated(
        level = DeprecationLevel.ERROR,
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.envInfo.env", "com.torvinor.support.base.info.SDKInfo")
    )
    val env: Int
        get() = SDKInfo.envInfo.env

    @Deprecated(
        level = DeprecationLevel.ERROR,
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.orientation", "com.torvinor.support.base.info.SDKInfo")
    )
    val orientation: Int
        get() = SDKInfo.orientation
}
