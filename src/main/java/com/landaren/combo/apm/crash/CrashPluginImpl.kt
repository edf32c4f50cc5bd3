/*
 * Builds, then steers, one CrashPlugin for the combo layer. buildPlugin creates it with a default
 * CrashConfig and keeps it; start, setCustomData and deleteUnsentReports forward to the kept
 * plugin. Calls made before buildPlugin reach nothing and are lost.
 */
package com.landaren.combo.apm.crash

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.CrashConfig
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.combo.module.apm.ICrashPluginListener

object CrashPluginImpl : ICrashPluginListener {

    /**
     * Set by buildPlugin and replaced by each later build; until then the calls do nothing.
     */
    private var crashPlugin: CrashPlugin? = null

    override fun buildPlugin(): BasePlugin {
        // The built plugin is kept so that the calls below reach this same instance.
        return CrashPlugin(CrashConfig.Builder().build()).also { crashPlugin = it }
    }

    override fun start() {
        crashPlugin?.start()
    }

    /**
     * A null key is ignored; a null value is kept as "".
     */
    override fun setCustomData(key: String?, value: String?) {
        key ?: return
        // For example, setCustomData("vip", null) stores "vip" with an empty value.
        crashPlugin?.setCustomData(key, value ?: "")
    }

    override fun deleteUnsentReports() {
        crashPlugin?.deleteUnsentReports()
    }
}
