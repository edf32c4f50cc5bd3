/*
 * Exposes game and device information as a singleton IInfoModule. Most setters write fields of
 * SDKInfo.callerInfo, and the getters read back from SDKInfo. The nested Dispatcher maps string
 * function names to these methods, parsing params as JSON where needed and answering unknown names
 * with a -10 error. setEnvInfo and setEnvAndBizInfo both go through setEnvInternal, which pushes
 * the environment to ConfigCenter, H, AnalysisSDK and every combo module, then pulls client
 * config. After that, setDomainPrefix is ignored, so a prefix only counts if set before the
 * environment.
 */
package com.torvinor.framework.module.info

import android.app.Application
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.setTimeOutNotice
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IInfoModule
import com.landaren.sdk.combo.tracer.ComboTracker
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

object InfoModule : IInfoModule {

    /**
     * Set only by setEnvInternal and never reset in this object.
     */
    private var isSetEnv = false
    override fun setGameVersion(params: String?) {
        // Null is stored as an empty string.
        SDKInfo.callerInfo.gameVersion = params ?: ""
    }

    override fun getDeviceId(): String {
        return SDKInfo.deviceId()
    }

    override fun getGame(): String {
        return SDKInfo.game()
    }

    override fun getGameBiz(): String {
        return SDKInfo.gameBiz()
    }

    /**
     * Both ids are turned into strings with toString before crossing the module interface.
     */
    override fun getChannelId(): String {
        return SDKInfo.channelId.toString()
    }

    override fun getSubChannelId(): String {
        return SDKInfo.subChannelId().toString()
    }

    override fun setDomainPrefix(params: String?) {
        if (!isSetEnv) {
            SDKInfo.callerInfo.domainPrefix = params ?: ""
        }
    }

    override fun setGameParams(game: String?, gameBiz: String?) {
        SDKInfo.callerInfo.game = game ?: ""
        SDKInfo.callerInfo.gameBiz = gameBiz ?: ""
    }

    override fun init(context: Application) {
        BaseInfo.instance.init(context)
        SDKInfo.initSDKInfo(context)
        ComboTracker.init(context)
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun setFullGameVersion(params: String?) {
    }

    /**
     * Null stores the region default ("en" overseas, "zh-cn" otherwise) but skips BaseInfo, so no
     * language texts are fetched.
     */
    fun updateLanguage(params: String?) {
        val defaultLanguage = if (H.isOversea()) {
            "en"
        } else {
            "zh-cn"
        }
        // Example: with params "ja" the stored language is "ja"; with null and H.isOversea() false
        // it is "zh-cn".
        SDKInfo.callerInfo.language = params ?: defaultLanguage
        params?.let {
            BaseInfo.instance.setLanguage(it, SDKInfo.envInfo.appId) { _, data ->
                // 4xx、429 、5xx文案服务的通知
                if (data != null && data.isNotEmpty()) {
                    // The same three texts are passed twice, once through HttpUtils and once
                    // through the unqualified setTimeOutNotice, so both receive identical notices.
                    HttpUtils.setTimeOutNotice(
                        BaseInfo.instance.getString("status_code_429"),
                        BaseInfo.instance.getString("status_code_4xx"),
                        BaseInfo.instance.getString("status_code_5xx")
                    )
                    setTimeOutNotice(
                        BaseInfo.instance.getString("status_code_429"),
                        BaseInfo.instance.getString("status_code_4xx"),
                        BaseInfo.instance.getString("status_code_5xx")
                    )
                }
            }
        }
    }

    /**
     * Does the same as setGameVersion but is not part of the IInfoModule overrides.
     */
    fun setGameVersions(params: String?) {
        SDKInfo.callerInfo.gameVersion = params ?: ""
    }

    fun setEnvInfo(params: String?) {
        // params is turned into an Int by toIntSafely before SDKInfo applies it.
        val env = params.toIntSafely()
        SDKInfo.updateWithEnv(env)
        setEnvInternal()
    }

    fun setEnvAndBizInfo(env: Int, gameBiz: String) {
        SDKInfo.updateWithEnvAndGameBiz(env, gameBiz)
        setEnvInternal()
    }

    private fun setEnvInternal() {
        // Order matters: ConfigCenter must receive the env first, because the report domain passed
        // to AnalysisSDK is read from its current config.
        AbnormalCheck.init()
        val sdkEnv = SDKInfo.envInfo.env
        ConfigCenter.setEnv(sdkEnv, SDKInfo.gameBiz())
        H.setEnv(sdkEnv.toString())
        AnalysisSDK.getInstance().setUrl(ConfigCenter.currentConfig().dataReportDomain)
        // Every registered combo module gets the new env; InfoModule's own setEnvironment does
        // nothing.
        ModulesManager.comboModules().forEach {
            it.setEnvironment(SDKInfo.envInfo.env)
        }
        // From here on setDomainPrefix stores nothing.
        isSetEnv = true
        // Needs SDKConfig.init to have run first, since reading the lateinit activity otherwise
        // throws.
        BaseInfo.instance.pullClientConfig(SDKConfig.instance.activity, SDKInfo.gameBiz())
        KibanaDataReport.instance.start()
    }

    fun setDeviceId(params: String?) {
        // Null falls back to DeviceUtils with the game Activity, which again needs SDKConfig.init
        // first.
        SDKInfo.callerInfo.deviceId =
            params ?: DeviceUtils.getDeviceID(SDKConfig.instance.activity)
    }

    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become "" here, so set_domain_prefix and set_game_version store ""
            // rather than using their own null fallbacks.
            val paramsStr = params ?: ""
            // Invalid or empty JSON yields an empty object, and optString then gives "" for both
            // game and game_biz.
            val json = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "set_full_game_version" -> {
                    InfoModule.setFullGameVersion(paramsStr)
                    return
                }
                "set_language" -> {
                    // Null params reach updateLanguage as null, which applies the default language.
                    InfoModule.updateLanguage(params)
                    return
                }
                "set_domain_prefix" -> {
                    InfoModule.setDomainPrefix(paramsStr)
                    return
                }
                "set_game_version" -> {
                    InfoModule.setGameVersion(paramsStr)
                    return
                }
                "set_game_parameters" -> {
                    InfoModule.setGameParams(
                        json.optString("game"),
                        json.optString("game_biz")
                    )
                    return
                }
            }
            // An unmatched name reports -10 only when index is non-negative; with a negative index
            // nothing is reported.
            if (index >= 0) {
                DefaultInvokeCallback(index, "").callback(
                    -10,
                    "no such method: $functionName found in combo."
                )
            }
        }

        /**
         * Answers synchronously. An unknown name such as get_game returns a JSON error string with
         * ret "-10" and this dispatcher's class name, InfoModule$Dispatcher, in msg.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            when (functionName) {
                "get_device_id" -> {
                    return InfoModule.getDeviceId()
                }
                "get_channel_id" -> {
                    return InfoModule.getChannelId()
                }
                "get_sub_channel_id" -> {
                    return InfoModule.getSubChannelId()
                }
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}" + "\"}"
        }
    }
}
