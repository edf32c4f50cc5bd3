/*
 * Crash-capture hooks. buildPlugin may return null, start begins capture, and the other two attach
 * key/value data or drop unsent reports.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

/**
 * The crash capture, as the apm-crash module registers it with AstrolabePluginManager.
 */
interface ICrashPluginListener {
    fun buildPlugin(): BasePlugin?

    fun start()

    fun setCustomData(key: String?, value: String?)

    fun deleteUnsentReports()
}
