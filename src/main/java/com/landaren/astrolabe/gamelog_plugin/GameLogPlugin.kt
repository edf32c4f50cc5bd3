/*
 * Turns the game's log reports into upload events. report builds the plugin data from its
 * arguments and the configured engine, and wraps it with the caller's custom data in a
 * GameLogEvent. It then hands the event to the shared dispatcher. The started flag gates report:
 * start sets it, and stop and destroy clear it.
 */
package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.event.ServiceInfo
import com.landaren.astrolabe.core.plugin.BasePlugin

/**
 * 游戏日志插件: each report of the game becomes an APMReport event, uploaded at once. Reports
 * are taken only while the plugin is started.
 */
class GameLogPlugin(private val config: GameLogConfig) : BasePlugin() {

    /**
     * Volatile, so a report on another thread sees start and stop at once.
     */
    @Volatile
    private var started = false

    override fun getID(): Int = 1002

    override fun getNAME(): String = "GameLogPlugin"

    override fun getVERSION(): String = "1.2.0.1"

    override fun init() {
    }

    override fun start() {
        started = true
    }

    override fun stop() {
        started = false
    }

    override fun destroy() {
        started = false
    }

    fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        // Reports before start or after stop are dropped, not queued.
        if (!started) {
            return
        }
        // For example, report("Error", trace, "T", true, null) sends these five keys, with
        // EngineType set to the configured constant's name, and its customData() returns null.
        val pluginData = mutableMapOf<String, Any?>(
            "LogType" to logType,
            "StackTrace" to stackTrace,
            "Title" to title,
            "IsHighPriority" to isHighPriority,
            "EngineType" to config.engineType.name
        )
        dispatch.dispatch(GameLogEvent(this, pluginData, customData))
    }

    private class GameLogEvent(
        plugin: GameLogPlugin,
        private val pluginData: MutableMap<String, Any?>,
        private val customData: Map<String, String>?
    ) : BaseEvent(plugin, SERVICE_INFO) {
        override fun buildPluginData() = pluginData

        override fun customData() = customData
    }

    companion object {
        private val SERVICE_INFO = ServiceInfo(
            IServiceInfo.APM_APPLICATION_ID,
            IServiceInfo.APM_APPLICATION_NAME,
            IServiceInfo.APM_EVENT_ID,
            IServiceInfo.APM_EVENT_NAME
        )
    }
}
