/*
 * Reads every value from ConfigCenter.currentConfig() on each access and caches none of it, so a
 * setEnv takes effect from the next request on. getHeader assembles a fresh header map on each
 * call from SDKInfo, the device and the config. getData turns the results handed to
 * SimpleCallback<Any> into JSON text that GsonUtils can read.
 */
package com.torvinor.support.base

import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AppContextUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import java.net.URLEncoder

/**
 * Hosts, environment flags and common request headers, all taken from ConfigCenter's current
 * environment. Kotlin callers read base, header and isOversea either as properties or through the
 * getters; Java callers use the getters.
 */
object H {

    val base: String
        @JvmName("baseValue") get() = ConfigCenter.currentConfig().apiSDKDomain

    val cdnBase: String
        get() = ConfigCenter.currentConfig().cdnDomain

    val header: Map<String, String>
        @JvmName("headerValue") get() = getHeader()

    val isOversea: Boolean
        @JvmName("isOverseaValue") get() = isOversea()

    fun getBase(): String = base

    fun isOversea(): Boolean = ConfigCenter.currentConfig().oversea

    fun isOS(): Boolean = isOversea()

    fun isDev(): Boolean = ConfigCenter.currentConfig().dev

    fun getEnv(): String = ConfigCenter.currentConfig().env.toString()

    /**
     * env must be decimal digits, since toInt() on "abc" throws NumberFormatException; SDKInfo's
     * game biz replaces the one in the settings.
     */
    fun setEnv(env: String) {
        ConfigCenter.setEnv(env.toInt(), SDKInfo.gameBiz())
    }

    /**
     * The x-rpc-* headers every SDK request carries; text values are URL-encoded.
     */
    fun getHeader(): Map<String, String> {
        // A new map on every call, so no caller ever shares a map with another.
        val header = hashMapOf(
            "x-rpc-client_type" to SDKInfo.clientType.toString(),
            "x-rpc-device_id" to SDKInfo.deviceId(),
            "x-rpc-device_fp" to DeviceUniqueIdentifier.obtain(),
            "x-rpc-device_model" to encode(DeviceUtils.getDeviceModel()),
            "x-rpc-sys_version" to encode(DeviceUtils.getDeviceVersion()),
            "x-rpc-channel_id" to SDKInfo.channelId.toString(),
            "x-rpc-sub_channel_id" to SDKInfo.subChannelId().toString(),
            "x-rpc-channel_version" to encode(SDKInfo.channelVersion),
            "x-rpc-combo_version" to SDKInfo.comboVersion,
            "x-rpc-language" to encode(SDKInfo.callerInfo.language),
            "x-rpc-game_biz" to SDKInfo.gameBiz(),
        )
        // device_name is added only when an app context is available.
        AppContextUtils.getAppContext()?.let {
            header["x-rpc-device_name"] = encode(DeviceUtils.getUserName(it))
        }
        return header
    }

    /**
     * getHeader() plus the given entries, which win over same-named headers.
     */
    fun getHeader(extra: Map<String, String>): Map<String, String> = getHeader() + extra

    /**
     * The response data handed to a SimpleCallback<Any> as JSON text; null when there is none.
     */
    fun getData(entity: Any?): String? = when (entity) {
        // For example, "" gives null, the text "{\"a\":1}" is returned as it is, and a map gives
        // its JSON.
        null -> null
        is String -> entity.ifEmpty { null }
        else -> GsonUtils.toString(entity)
    }

    /**
     * For example, "Pixel 7" becomes "Pixel+7", and any non-ASCII character becomes the %XX form
     * of its UTF-8 bytes.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
