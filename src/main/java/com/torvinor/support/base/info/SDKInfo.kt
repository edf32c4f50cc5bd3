/*
 * Holds the SDK's process-wide identity and environment settings. initSDKInfo must run first: it
 * reads the env-0 config and the runtime config into private fallbacks and envInfo. The getters
 * for game, game business, domain prefix and device id return the callerInfo string when it is
 * non-empty, and the fallback otherwise. The two update methods later replace envInfo and write
 * gameBiz into callerInfo, so that value wins from then on.
 */
package com.torvinor.support.base.info

import android.content.Context
import com.torvinor.support.base.BuildConfig
import com.torvinor.support.base.H
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig
import java.net.URLEncoder
import java.util.Locale

object SDKInfo {

    /**
     * Only language gets a value up front: en when H.isOversea() is true, zh-cn otherwise. The
     * other fields stay empty so that the fallbacks apply.
     */
    val callerInfo: CallerInfo = CallerInfo("", "", "", "",
        language = if (H.isOversea()) "en" else "zh-cn",
        "", "")

    var clientType: Int = 2
        private set

    /**
     * channelId是独立变量，和callerInfo无关。这意味着sdk中所有channelId应该从这读取
     */
    var channelId: Int = 1
        private set

    private var subChannelId: Int = 1

    /**
     * 这意味着channelVersion是独立字段，和callerInfo无关
     */
    var channelVersion: String = ""
        private set

    var comboVersion: String = "0.0.0"
        private set

    /**
     * 以下字段在initSDKInfo中进行配置
     * 提供getter给外部取
     */

    lateinit var envInfo: EnvInfo
        private set

    private var gameBiz: String = ""
    private var domainPrefix: String = ""
    private lateinit var game: String
    private var deviceId: String = ""

    var orientation: Int = 0
        private set

    fun initSDKInfo(context: Context){
        //加载配置,读取基础配置
        val envConfig = ConfigCenter.loadConfig(0)
        val runtimeConfig = ConfigCenter.runtimeConfig()

        comboVersion = BuildConfig.COMBO_VERSION

        // A missing value gives 1. A non-numeric value makes toInt throw NumberFormatException, as
        // it also does for client_type and sub_channel_id below.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt() ?: 1
        domainPrefix = envConfig.domainPrefix ?: ""
        gameBiz = envConfig.gameBiz
        orientation = if (envConfig.horizontal) 0 else 1

        clientType = runtimeConfig.load("client_type")?.toInt() ?: 2

        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?: 1

        initDeviceId(context)
        game = ConfigCenter.runtimeConfig().game()
        // Uses comboVersion as its fallback, so it must stay after that assignment.
        channelVersion = ConfigCenter.runtimeConfig().extensionValue("channel_version") ?: comboVersion
        //环境配置
        envInfo = toEnvInfo(envConfig)
    }

    fun initDeviceId(context: Context){
        deviceId = DeviceUtils.getDeviceID(context.applicationContext)
    }

    /**
     * Sets callerInfo.gameBiz, not the private field, so gameBiz() returns the new value from now
     * on.
     */
    fun updateWithEnv(env: Int){
        val envConfig = ConfigCenter.loadConfig(env)
        callerInfo.gameBiz = envConfig.gameBiz
        envInfo = toEnvInfo(envConfig)
    }

    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String){
        this.callerInfo.gameBiz = gameBiz
        this.envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        val config = ConfigCenter.loadConfig(env, gameBiz)
        return toEnvInfo(config)
    }

    fun targetGame(): String {
        return priorityValue(callerInfo.game, game)
    }

    fun deviceId(): String {
        // The chosen id is URL-encoded, so "a b" comes back as "a+b".
        return URLEncoder.encode(priorityValue(callerInfo.deviceId, deviceId))
    }

    fun domainPrefix(): String {
        return priorityValue(callerInfo.domainPrefix, domainPrefix)
    }

    fun gameBiz(): String {
        return priorityValue(callerInfo.gameBiz, gameBiz)
    }

    /**
     * The game argument is read eagerly, so this method and targetGame() throw before initSDKInfo
     * has set it, even when callerInfo.game is filled.
     */
    fun game(): String {
        return priorityValue(callerInfo.game, game)
    }

    fun subChannelId(): Int{
        // A value of 1, which is also the default when none is configured, is replaced by the
        // official channel: 0 overseas and 1 otherwise. A configured 5 stays 5.
        return if(subChannelId == 1) officialPackageChannelId() else subChannelId
    }

    fun countryCode(): String {
        val locale = Locale.getDefault()
        // Gives the three-letter code, for example USA for en_US. It throws
        // MissingResourceException when no such code exists.
        return locale.isO3Country
    }

    private fun officialPackageChannelId(): Int{
        return if(H.isOversea()) 0 else 1
    }

    /**
     * The default check rejects null and "", so a callerInfo string takes precedence once the
     * caller has set it, and the value from initSDKInfo is used until then.
     */
    private fun <T> priorityValue(primary: T, secondary: T, checkValid: (value: T) -> Boolean = {it != null && it != ""}): T {
        if (checkValid.invoke(primary)) {
            return primary
        }
        return secondary
    }
    private fun toEnvInfo(envConfig: EnvConfig): EnvInfo{
        return EnvInfo(envConfig.env, envConfig.appId, envConfig.appKey)
    }
}
