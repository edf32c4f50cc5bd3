/*
 * Handles SDK settings during init. The nested Dispatcher maps string function names from the
 * invoke channel onto this object's setters. Those setters forward the device ID, environment,
 * game business and language to InfoModule, and the volume to the notice and web view components.
 * The language is also pushed to every registered combo module. Unknown names get code -10,
 * through a callback when an index is given, while the synchronous invokeReturn path answers -10
 * for every name.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.module.info.InfoModule
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IInitDispatchModule
import org.json.JSONObject

/**
 * 用于承载SDK初始化期间的分发，设置设备ID、环境、语言、音量等
 */
internal object DispatchModule : IInitDispatchModule {
    object Dispatcher : IComboDispatcher {
        override fun invoke(
            functionName: String,
            params: String?,
            index: Int,
        ) {
            // A null params value becomes an empty string here, so each setter below receives a
            // non-null string from this path.
            val paramsStr = params ?: ""
            when (functionName) {
                "set_device_id" -> {
                    setDeviceId(paramsStr)
                }
                "set_env" -> {
                    setEnvironmentForInit(paramsStr)
                }
                "set_env_and_gamebiz" -> {
                    setEnvironmentAndGameBizForInvoke(paramsStr)
                }
                "set_volume" -> {
                    setVolume(paramsStr)
                }
                "set_language" -> {
                    setLanguageForInit(paramsStr)
                }
                else -> {
                    // A negative index means the caller expects no callback, so an unknown name is
                    // then dropped silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(-10,
                            "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(
            functionName: String,
            params: String?,
        ): String {
            // Every name gets the same -10 JSON error, built by hand, because this dispatcher has
            // no synchronous methods.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }

    }

    override fun init(context: Application) {}

    override fun setDeviceId(params: String?) {
        InfoModule.setDeviceId(params)
    }

    override fun setEnvironment(env: Int) {}

    override fun setEnvironmentForInit(params: String?) {
        InfoModule.setEnvInfo(params)
    }

    /**
     * Expects JSON with string fields env and game_biz; env is converted with toIntSafely. For
     * example, '{"env":"2"}' without game_biz makes getString throw, so the warning is logged and
     * nothing is set. Null params also end up here, since an empty string is not valid JSON.
     */
    fun setEnvironmentAndGameBizForInvoke(params: String?) {
        try {
            val obj = JSONObject(params ?: "")
            val env = obj.getString("env")
            val gameBiz = obj.getString("game_biz")
            InfoModule.setEnvAndBizInfo(env.toIntSafely(), gameBiz)
        } catch (e: org.json.JSONException) {
            ComboLog.w("info_set_env_and_gamebiz is not the type of json", e)
        }
    }

    override fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String) {
        InfoModule.setEnvAndBizInfo(env, gameBiz)
    }

    override fun setLanguage(lang: String) {}

    /**
     * Null is ignored. Otherwise InfoModule is updated first, then each combo module in the order
     * ModulesManager returns them.
     */
    override fun setLanguageForInit(lang: String?) {
        if (lang == null) {
            return
        }

        InfoModule.updateLanguage(lang)
        ModulesManager.comboModules().forEach {
            it.setLanguage(lang)
        }
    }

    override fun setVolume(params: String?) {
        // Either component may be absent; the safe calls skip the missing one without affecting
        // the other.
        ComboInternal.noticeInternal()?.setVolume(params)
        ComboInternal.webViewInternal()?.setWebViewVolume(params.toIntSafely())
    }

}
