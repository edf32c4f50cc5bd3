package com.landaren.combo.bridge

import com.landaren.combo.ComboForUnreal
import com.torvinor.openapi.ComboApplication

/**
 * Gives the one bridge of the engine that hosts the game, created without an Activity: the string resource
 * apm_gamelog_plugin_engine names the engine ("Unreal" gives ComboForUnreal); otherwise Unity's bridge when its
 * player is there, else Unreal's.
 */
object TransferBridgeFactory {

    private var bridge: ITransferBridge? = null

    @JvmStatic
    @Synchronized
    fun loadITransferBridge(): ITransferBridge {
        return bridge ?: create().also { bridge = it }
    }

    private fun create(): ITransferBridge {
        val context = ComboApplication.getContext()
        val engine = context?.resources?.getIdentifier("apm_gamelog_plugin_engine", "string", context.packageName)
            ?.takeIf { it != 0 }?.let { context.getString(it) }
        if (engine != "Unreal") {
            try {
                Class.forName("com.unity3d.player.UnityPlayer")
                return Class.forName("com.landaren.torvinor.ComboForUnity").newInstance() as ITransferBridge
            } catch (e: ClassNotFoundException) {
            }
        }
        return ComboForUnreal()
    }
}
