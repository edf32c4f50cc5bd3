/*
 * Loads the SDK's per-language texts from assets, reads the game's resource settings once, keeps
 * the device id and hands the server's client config on to report settings. init must run first
 * because it stores the application context that every asset read needs; before that, loadTexts
 * and getGameResource return nothing. setLanguage replaces the whole text map at once through
 * loadTexts, and getString reads whichever map is current. One instance is shared by the whole
 * process, reached through the companion field or getter.
 */
package com.torvinor.support.base

import android.app.Activity
import android.content.Context
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.constants.Keys
import java.io.File
import java.io.IOException

/**
 * The SDK's texts for the current language (asset TEXTS_PATH, one flat JSON map per language),
 * the game's resource settings, the device id and the client config pulled from the server.
 */
class BaseInfo private constructor() {

    companion object {
        /**
         * One texts file per language, e.g. "sdk/s/en.json".
         */
        const val TEXTS_PATH = "sdk/s/%s.json"

        const val GAME_RESOURCE_FILE = "config_combo.json"

        /**
         * Created together with the class, so the field and getInstance() always return the same
         * object.
         */
        @JvmField
        val instance = BaseInfo()

        @JvmStatic
        fun getInstance(): BaseInfo = instance
    }

    /**
     * Only the application context is kept, so no activity is held; null until init.
     */
    private var context: Context? = null

    /**
     * The loaded texts, key to text.
     */
    var s: Map<String, String> = emptyMap()
        private set

    /**
     * The language whose texts are loaded.
     */
    var language: String = ""
        private set

    var deviceId: String = ""
        private set

    var isGameInit = false
        private set

    /**
     * Null until getGameResource first reads it after init; from then on the result is cached, an
     * empty map included, so the asset is read at most once.
     */
    private var gameResource: Map<String, String>? = null

    /**
     * Keeps the application context, reads the device id and loads the default texts ("en"
     * overseas, "zh-cn" otherwise) so texts exist before the game sets a language.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        deviceId = DeviceUtils.getDeviceID(context)
        // Runs after the context is stored, because loadTexts returns false without one.
        loadTexts(defaultLanguage())
    }

    /**
     * Loads the texts of lang. When that language has no texts and fallback is true, the default
     * language is loaded instead; callback gets the language loaded and its texts, or (null, null)
     * when nothing was loaded (the previous texts then stay). appId is not used: the texts are the
     * same for every app.
     */
    fun setLanguage(
        lang: String,
        appId: Int,
        fallback: Boolean = true,
        callback: (String?, Map<String, String>?) -> Unit
    ) {
        // For example, lang "ja" has no asset, fallback is true and the build is oversea:
        // loadTexts("ja") fails, loadTexts("en") succeeds, so loaded is "en".
        val loaded = when {
            loadTexts(lang) -> lang
            fallback && loadTexts(defaultLanguage()) -> defaultLanguage()
            else -> null
        }
        // s is the map loadTexts has just stored, so the callback gets the new texts.
        callback(loaded, if (loaded == null) null else s)
    }

    /**
     * The text for key; the key itself when no text is loaded for it ("" for a null key).
     */
    fun getString(key: String?): String {
        if (key == null) {
            return ""
        }
        // For example, with s = {"ok":"OK"}, getString("ok") gives "OK" and getString("cancel")
        // gives "cancel".
        return s[key] ?: key
    }

    /**
     * Marks the game as initialised (ComboLoginManager.gameInitSuccess).
     */
    fun gameInit() {
        isGameInit = true
    }

    /**
     * The game's resource settings (asset GAME_RESOURCE_FILE, e.g. "mainStyleBtnColor"); empty
     * when the game ships none.
     */
    fun getGameResource(): Map<String, String> {
        gameResource?.let { return it }
        // Nothing is cached on this path, so a call before init returns an empty map and a later
        // call still reads the asset.
        val ctx = context ?: return emptyMap()
        val loaded = try {
            Tools.getConfigMapJson(ctx, GAME_RESOURCE_FILE)
        } catch (e: IOException) {
            LogUtils.w("no game resource $GAME_RESOURCE_FILE", e)
            // A missing asset or one that is not a JSON object (Tools throws IOException for both)
            // becomes an empty map, which is then cached.
            emptyMap()
        }
        gameResource = loaded
        return loaded
    }

    /**
     * The downloaded font of the current language ("<font dir><language>.ttf"), or "" when there
     * is none.
     */
    fun getFontsPath(context: Context): String {
        // language is the last language loadTexts succeeded with, so the font follows the texts
        // shown.
        val path = getFontParentPath(context) + language + ".ttf"
        return if (File(path).exists()) path else ""
    }

    /**
     * GET {H.base}combo/box/api/config/sdk/combo_client_config?biz=<gameBiz>&client=<client type>;
     * the answer's data holds "vals", the client config (e.g. the report black list), which goes
     * to ComboDataReportUtils.
     */
    fun pullClientConfig(activity: Activity, gameBiz: String) {
        // The client type is sent as its decimal text.
        val params = hashMapOf("biz" to gameBiz, "client" to SDKInfo.clientType.toString())
        val url = H.base + "combo/box/api/config/sdk/" + Keys.COMBO_CLIENT_CONFIG
        OkhttpHelper.get(url, params, H.getHeader(), object : SimpleCallback<Any>() {
            override fun onUiSuccess(entity: Any?) {
                @Suppress("UNCHECKED_CAST")
                val vals = GsonUtils.toMaps(H.getData(entity))?.get(Keys.VALS) as? Map<String, Any>
                if (vals == null) {
                    LogUtils.w("client config of $gameBiz has no ${Keys.VALS}")
                    return
                }
                // setConfig is only reached with a map; on any failure the earlier report config
                // stays as it was.
                ComboDataReportUtils.setConfig(vals)
            }

            override fun onUiFailure(code: Int, msg: String?) {
                LogUtils.w("pull client config failed: $code $msg")
            }
        })
    }

    /**
     * Read from ConfigCenter's current environment on every call, so the default follows setEnv.
     */
    private fun defaultLanguage(): String = if (H.isOversea()) "en" else "zh-cn"

    /**
     * Replaces the texts with those of lang; false (texts unchanged) when there are none.
     */
    private fun loadTexts(lang: String): Boolean {
        val ctx = context ?: return false
        return try {
            // For example, lang "fr" opens "sdk/s/fr.json"; a missing asset throws IOException,
            // which is caught below.
            val json = ctx.assets.open(String.format(TEXTS_PATH, lang)).bufferedReader().use { it.readText() }
            val texts = GsonUtils.toMaps<String>(json)
            // An empty map counts as no texts, so a blank file cannot wipe out the current ones.
            if (texts.isEmpty()) {
                false
            } else {
                s = texts
                language = lang
                true
            }
        } catch (e: IOException) {
            LogUtils.w("no texts for language $lang", e)
            false
        }
    }
}
