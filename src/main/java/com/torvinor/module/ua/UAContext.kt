/*
 * Holds module settings with fallbacks computed on every read: an empty appId yields the SDK
 * environment's app id, an empty language yields "en" overseas or "zh-cn" otherwise, so assigning
 * "" restores the default.
 */
package com.torvinor.module.ua

import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo

object UAContext {
    var appId: String = ""
        get() {
            return field.ifEmpty {
                SDKInfo.envInfo.appId.toString()
            }
        }
    var language: String = ""
        get() {
            return field.ifEmpty {
                if (H.isOversea()) "en"
                else "zh-cn"
            }
        }
    val gameBiz: String get() = SDKInfo.gameBiz()
    val channelId: Int
        get() {
            return if (SDKInfo.clientType == 8) 3
            else SDKInfo.channelId
        }
    var env: Int = 0
}
