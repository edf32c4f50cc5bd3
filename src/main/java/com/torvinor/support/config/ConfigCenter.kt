/*
 * init parses the asset into envConfigs, keyed by env number, plus a RuntimeConfig. loadConfig
 * looks up one entry and may swap its gameBiz; currentConfig lazily picks and caches the current
 * one, and setEnv replaces it. Later reads such as H's hosts and headers all go through
 * currentConfig, so init must run before the first of them or loadConfig(0) throws.
 */
package com.torvinor.support.config

import android.content.Context
import org.json.JSONObject

/**
 * Reads the settings asset (CONFIG_FILE) once: one entry per environment under "environments"
 * and the build's runtime values under "runtime". The current environment is 0 until setEnv.
 */
object ConfigCenter {

    const val CONFIG_FILE = "combo_config.json"

    /**
     * Filled only by init; a later entry with the same env replaces an earlier one.
     */
    private val envConfigs = HashMap<Int, EnvConfig>()

    /**
     * Empty until init, so load and extensionValue answer null before then, apart from system
     * properties.
     */
    private var runtime = RuntimeConfig(JSONObject())

    private var current: EnvConfig? = null

    fun init(context: Context) {
        // A missing asset throws IOException and malformed JSON throws JSONException; neither is
        // caught here, so they reach init's caller.
        val root = JSONObject(context.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() })
        runtime = RuntimeConfig(root.optJSONObject("runtime") ?: JSONObject())
        // environments is required, since getJSONArray throws without it; runtime is optional.
        val environments = root.getJSONArray("environments")
        for (i in 0 until environments.length()) {
            val config = parse(environments.getJSONObject(i))
            envConfigs[config.env] = config
        }
    }

    /**
     * The settings of env; a given gameBiz replaces the configured one. An env missing from the
     * asset (or a call before init) throws IllegalArgumentException.
     */
    fun loadConfig(env: Int, gameBiz: String? = null): EnvConfig {
        val config = requireNotNull(envConfigs[env]) { "no settings for env $env in $CONFIG_FILE" }
        // copy leaves the stored entry unchanged; for example, env 2 with "xyz" returns the env 2
        // settings with gameBiz "xyz".
        return if (gameBiz.isNullOrEmpty()) config else config.copy(gameBiz = gameBiz)
    }

    fun runtimeConfig(): RuntimeConfig = runtime

    /**
     * The first call made without a setEnv picks env 0 and keeps it.
     */
    fun currentConfig(): EnvConfig = current ?: loadConfig(0).also { current = it }

    fun setEnv(env: Int, gameBiz: String) {
        current = loadConfig(env, gameBiz)
    }

    private fun parse(json: JSONObject): EnvConfig {
        // Required keys (env, app_id, app_key, game_biz and the five main domains) throw
        // JSONException when missing; optional ones fall back to "" or null, horizontal to true,
        // and oversea and dev to false.
        val domains = json.getJSONObject("domains")
        return EnvConfig(
            env = json.getInt("env"),
            appId = json.getInt("app_id"),
            appKey = json.getString("app_key"),
            gameBiz = json.getString("game_biz"),
            domainPrefix = json.optString("domain_prefix").ifEmpty { null },
            horizontal = json.optBoolean("horizontal", true),
            oversea = json.optBoolean("oversea"),
            dev = json.optBoolean("dev"),
            cpAppKey = json.optString("cp_app_key"),
            apiSDKDomain = domains.getString("api_sdk"),
            cdnDomain = domains.getString("cdn"),
            dataReportDomain = domains.getString("data_report"),
            userDomain = domains.getString("user"),
            kibanaDomain = domains.getString("kibana"),
            envConfigUrl = EnvConfigUrl(
                domains.optString("check_pop_images").ifEmpty { null },
                domains.optString("check_pop_notice").ifEmpty { null },
                domains.optString("consume_pop_image").ifEmpty { null },
            ),
            webStaticDomain = domains.optString("web_static"),
            webPreloadUrl = domains.optString("web_preload"),
        )
    }

    /**
     * The build's runtime values: top-level keys through load, channel keys under "extensions"
     * through extensionValue. A missing or empty value is null. A system property
     * "combo.extensions.<key>", set before the app starts, overrides a channel key (e.g.
     * -Dcombo.extensions.jar_name=com.torvinor.forXiaoMi.PluginImpl).
     */
    class RuntimeConfig(private val json: JSONObject) {
        fun load(key: String): String? = json.optString(key).ifEmpty { null }

        /**
         * A property set to "" still takes precedence and gives null, which hides the asset's
         * value.
         */
        fun extensionValue(key: String): String? = (System.getProperty("combo.extensions.$key")
            ?: json.optJSONObject("extensions")?.optString(key))?.ifEmpty { null }

        /**
         * Empty text when the build names no game.
         */
        fun game(): String = load("game") ?: ""
    }
}
