/*
 * Adapts the game-log plugin to the listener interface: buildPlugin creates and stores the plugin,
 * and start and report forward to that stored instance. Calls to start or report before
 * buildPlugin do nothing, because the reference is still null. The engine type defaults to Unity
 * and switches to Unreal when the loaded transfer bridge is the Unreal one.
 */
package com.landaren.combo.apm.gamelog

import android.app.Application
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.gamelog_plugin.EngineType
import com.landaren.astrolabe.gamelog_plugin.GameLogConfig
import com.landaren.astrolabe.gamelog_plugin.GameLogPlugin
import com.landaren.combo.ComboForUnreal
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.module.apm.IGameLogPluginListener

object GameLogPluginImpl : IGameLogPluginListener {

    /**
     * Only buildPlugin sets this, and each later buildPlugin call replaces it.
     */
    private var gamelogPlugin: GameLogPlugin? = null

    override fun buildPlugin(context: Application?): BasePlugin {
        var engineType = EngineType.Unity

        // An Unreal transfer bridge selects the Unreal engine type
        TransferBridgeFactory.loadITransferBridge().let {
            if (it is ComboForUnreal) {
                engineType = EngineType.Unreal
            }
        }

        val config = GameLogConfig.Builder()
            .apply { setEngineType(engineType) }.build()

        return GameLogPlugin(config).also { gamelogPlugin = it }
    }

    override fun start() {
        gamelogPlugin?.start()
    }

    override fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        gamelogPlugin?.report(logType, stackTrace, title, isHighPriority, customData)
    }

    /**
     * Looks up the string resource named by ENGINE_KEY in the app's package. It returns an empty
     * string when context is null or the lookup throws.
     */
    private fun getGamelogEngine(context: Application?): String {
        var value = ""
        try {
            context?.let {
                val keyId: Int = it.resources.getIdentifier(ENGINE_KEY, "string", it.packageName)
                value = it.resources.getString(keyId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    private const val ENGINE_KEY = "apm_gamelog_plugin_engine"

}
