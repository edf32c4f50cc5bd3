/*
 * Connects an APM service to the combo framework through a singleton and a nested dispatcher that
 * maps string function names, with raw or JSON parameters, onto its methods. Calls are expected in
 * this order: init stores the Application, config reads the version, the symbol id and values from
 * string resources, and start builds the Astrolabe config, adds plugins from
 * AstrolabePluginManager and initialises Astrolabe once. Later reporting, custom-key and user-id
 * calls go to Astrolabe or to the plugin manager.
 */
package com.landaren.combo.module.apm

import android.app.Application
import com.torvinor.support.base.Tools
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.module.apm.params.APMPluginConfig
import com.landaren.combo.module.apm.params.GameLogReportParam
import org.json.JSONObject

object AstrolabeModule : IAPMModule {
    private var context: Application? = null
    private var appId: String? = null
    private var appSecret: String? = null
    private var appVersion: String? = null
    private var symbolId: String? = null
    /**
     * Guards start so Astrolabe.init runs at most once; nothing shown resets it.
     */
    private var isStart: Boolean = false
    private var compileType: Astrolabe.CompileType? = null
    private var area: Astrolabe.AREA? = null

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null or non-JSON params string becomes an empty JSONObject, so optString yields ""
            // instead of failing; handlers that take the raw string get "" for null.
            val paramStr = params ?: ""
            val paramJson = try {
                JSONObject(paramStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // For custom keys, a JSON null or missing value reaches setCustomKey as null and is
            // stored as "", not as the text null.
            when (functionName) {
                "config" -> initConfig(
                    paramJson.optString("game_version"),
                    paramJson.optString("symbol_id")
                )
                "start" -> start(param = paramStr)
                "gamelog_report" -> gamelogReport(param = paramStr)
                "crash_in_java" -> crashInJava(param = paramStr)
                "set_user_id" -> setUserId(paramStr)
                "crash_add_custom_key_value" -> setCustomKey(
                    paramJson.optString("key"),
                    paramJson.opt("value").takeUnless { it == JSONObject.NULL }
                )
                "crash_delete_unsent_dump" -> deleteUnsentReports()
                else -> {
                    // Unknown names reply with code -10 only when the callback index is
                    // non-negative; a negative index sends no reply.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * No name returns a value here, so every call yields the -10 error JSON.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
                }
            }
        }
    }

    //配置键值从 string.xml 中读取
    fun initConfig(version: String?, sId: String?) {
        // init must run first, because without a context every resource lookup returns "" and so
        // area falls to OS and compile type to RELEASE.
        appVersion = version
        symbolId = sId
        appId = getAPMComboConfigValue("symbol_upload_plugin_appId")
        appSecret = getAPMComboConfigValue("symbol_upload_plugin_appSecret")
        // Only the exact value cn selects CN; any other value, including a missing resource,
        // selects OS.
        area = when (getAPMComboConfigValue("symbol_upload_plugin_area")) {
            "cn" -> {
                Astrolabe.AREA.CN
            }
            else -> {
                Astrolabe.AREA.OS
            }
        }
        compileType = when (getAPMComboConfigValue("symbol_upload_plugin_env")) {
            "debug" -> {
                Astrolabe.CompileType.DEBUG
            }
            else -> {
                Astrolabe.CompileType.RELEASE
            }
        }
    }

    fun start(param: String?) {
        // Repeat calls only log. A call made before init returns silently at the context check,
        // which leaves isStart false so a later start can still run.
        if (isStart) {
            LogUtils.i("apm aleardy started!")
            return
        }
        (context ?: return).run {
            // Fields still null, as when start comes before config, fall back to empty strings,
            // RELEASE and CN.
            val configParams = Astrolabe.ConfigParams(
                appId ?: "",
                appSecret ?: "",
                appVersion ?: "",
                compileType ?: Astrolabe.CompileType.RELEASE,
                area ?: Astrolabe.AREA.CN,
                symbolId ?: ""
            )
            val builder = Astrolabe.Builder(configParams)
            // A parse failure leaves apmConfig null, so no plugins are added but Astrolabe is
            // still initialised.
            val apmConfig: APMPluginConfig? = try {
                GsonUtils.toBean(param, APMPluginConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // A plugin is added only when its flag is true and a listener is registered; otherwise
            // the build returns null and is skipped.
            if (apmConfig?.crash == true) {
                AstrolabePluginManager.buildCrashPlugin()?.let {
                    builder.addPlugin(it)
                }
            }

            if (apmConfig?.gamelog == true) {
                AstrolabePluginManager.buildGameLogPlugin(this)?.let {
                    builder.addPlugin(it)
                }
            }
            // Plugins must be on the builder before init. The manager's start then starts every
            // registered listener, even one whose plugin flag was false.
            Astrolabe.init(this, builder)
            AstrolabePluginManager.start()
            isStart = true

            LogUtils.i("apm starting ... ")
        }
    }

    fun gamelogReport(param: String) {
        // A parse failure reports nothing. Missing text fields become "", and only priority 1
        // marks a report as high priority, so 0, 2 or an absent value all count as normal.
        val gameLogParam: GameLogReportParam? = try {
            GsonUtils.toBean(param, GameLogReportParam::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        gameLogParam?.run {
            AstrolabePluginManager.gamelogReport(
                logType ?: "",
                stackTrace ?: "",
                title ?: "",
                priority == 1,
                Tools.jsonStrToMap(dataJson)
            )
        }

    }

    fun crashInJava(param: String) {
        throw RuntimeException(param)
    }

    fun setUserId(id: String?) {
        // A null id leaves the current Astrolabe user id unchanged.
        id?.run { Astrolabe.userId = this }
    }

    fun setCustomKey(key: String?, value: Any?) {
        // A null value is sent as "", and any other value as its toString, so 3 becomes "3".
        AstrolabePluginManager.setCustomData(key, value?.toString() ?: "")
    }

    fun deleteUnsentReports() {
        AstrolabePluginManager.deleteUnsentReports()
    }

    override fun init(context: Application) {
        this.context = context
    }

    override fun onGameInit() {
    }

    override fun onGameEnter(userId: String, region: String) {
        // Overwrites any user id set earlier through set_user_id.
        Astrolabe.userId = userId
        Astrolabe.region = region
        Astrolabe.userDeviceId = SDKInfo.deviceId()
        Astrolabe.channel = SDKInfo.channelId.toString()
    }

    override fun onGameExit() {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {

    }

    //Common Function
    private fun getAPMComboConfigValue(key: String): String {
        try {
            // getIdentifier returns 0 for a missing resource and getString(0) then throws, so a
            // missing key is caught and read as "", the same as a missing context.
            val contextNonNull = context ?: return ""
            val id =  contextNonNull.resources.getIdentifier(key, "string", contextNonNull.packageName)
            return contextNonNull.resources.getString(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
