/*
 * Creates the engine bridge on first request and returns the same one afterwards.
 */
package com.landaren.combo.bridge

import com.landaren.combo.ComboForUnreal

/**
 * Gives the one bridge of the engine that hosts the game, created without an Activity: Unity's when its player is
 * running (UnityPlayer.currentActivity is set by the Unity activity before the SDK starts), else Unreal's.
 */
object TransferBridgeFactory {

    private var bridge: ITransferBridge? = null

    @JvmStatic
    @Synchronized
    fun loadITransferBridge(): ITransferBridge {
        // Synchronized, so two early callers cannot each create a bridge.
        return bridge ?: create().also { bridge = it }
    }

    private fun create(): ITransferBridge {
        try {
            // The field is read by reflection, so this compiles without the engine's library. A
            // missing class sends the call to the fallback bridge.
            if (Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null) != null) {
                return Class.forName("com.landaren.torvinor.ComboForUnity").newInstance() as ITransferBridge
            }
        } catch (e: ClassNotFoundException) {
        }
        return ComboForUnreal()
    }
}
