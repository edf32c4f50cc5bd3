/*
 * Holds one process-wide SDKConfig that init fills with the game Activity and a result callback.
 * Its callback method then forwards each named result to that callback and also reports it through
 * ComboDataReportUtils.
 */
package com.torvinor.framework.base

import android.app.Activity
import com.torvinor.framework.ComboCallback
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ComboDataReportUtils

class SDKConfig private constructor() {

    companion object {
        const val PLAT = "Android"

        const val PLAT_LOWER = "android"

        /**
         * The single instance, created when SDKConfigHolder is initialized.
         */
        val instance = SDKConfigHolder.holder

        const val BASE_PRE_NAME = "combo_sdk_"

        const val CHANNEL_CONFIG_PATH = "channel_config_v1.5.json"
    }

    private object SDKConfigHolder {
        val holder = SDKConfig()
    }

    fun init(activity: Activity, comboCallback: ComboCallback) {
        this.activity = activity
        ComboApplication.setGameActivity(activity)
        this.callback = comboCallback
    }

    /**
     * Because it is lateinit, reading activity before init throws; InfoModule's setEnvInternal and
     * setDeviceId read it.
     */
    @Deprecated("不要使用和游戏Activity相关的内容了，和activity无关的context考虑用ComboApplication.getContext")
    lateinit var activity: Activity

    var callback: ComboCallback? = null

    fun callback(funcName: String, result: String) {
        // The report below still runs when no callback is set, since the safe call only skips
        // onResult.
        callback?.onResult(funcName, result)
        ComboDataReportUtils.report("callback", funcName, "", result)
    }
}
