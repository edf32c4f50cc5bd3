/*
 * Builds the APM section of an event payload, pairing the SDK version with the given plugin's
 * version, name and ID under fixed keys.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.plugin.IPlugin

internal class APMInfo(private val plugin: IPlugin) {

    fun getApmInfo(): Map<String, Any?> {
        return mapOf(
            KEY_SDK_VERSION to Astrolabe.sdkVersion,
            KEY_PLUGIN_VERSION to plugin.getVERSION(),
            KEY_PLUGIN_NAME to plugin.getNAME(),
            KEY_PLUGIN_ID to plugin.getID()
        )
    }

    /**
     * These strings are the field names inside the APMInfo object of each upload content.
     */
    companion object {
        const val KEY_SDK_VERSION = "SDKVersion"
        const val KEY_PLUGIN_VERSION = "PluginVersion"
        const val KEY_PLUGIN_NAME = "PluginName"
        const val KEY_PLUGIN_ID = "PluginId"
    }
}
