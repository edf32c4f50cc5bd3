/*
 * Defines eleven trace events for the main flow, numbered by stage from 1 to 11. log() forwards
 * one of them to ComboTracker together with the current account type and id.
 */
package com.torvinor.framework.trace

import com.landaren.combo.MHYCombo
import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker
import kotlin.jvm.JvmStatic

object FrameworkTracker {

    val COMBO_INIT = MainTraceEvent(1)

    val GAME_CALL_LOGIN = MainTraceEvent(2)


    //region 调第三方sdk登录
    @JvmStatic
    val USER_CHANNEL_LOGIN = MainTraceEvent(3)

    @JvmStatic
    val USER_CHANNEL_LOGIN_SUCCESS = MainTraceEvent(4)

    @JvmStatic
    val USER_CHANNEL_LOGIN_FAILED = MainTraceEvent(5)
    //endregion


    //region 调combo服务器登录
    val COMBO_LOGIN = MainTraceEvent(6)

    val COMBO_LOGIN_SUCCESS = MainTraceEvent(7)

    val COMBO_LOGIN_FAILED = MainTraceEvent(8)
    //endregion

    //region 调进图登录

    val GAME_ENTER_GAME = MainTraceEvent(9)

    val GAME_ENTER_GAME_SUCCESS = MainTraceEvent(10)

    val GAME_ENTER_GAME_FAILED = MainTraceEvent(11)
    //endregion

    class MainTraceEvent(stage: Int) : ComboTraceEvent(100, "main", 0, stage)

    @JvmStatic
    fun log(event: MainTraceEvent) {
        // Without an account module, the type and id are sent as empty strings.
        ComboTracker.log(
            event,
            "",
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: ""
        )
    }
}
