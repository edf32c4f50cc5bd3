/*
 * Game-log hooks. buildPlugin makes the plugin from a nullable Application, start begins
 * reporting, and report sends one entry.
 */
package com.landaren.combo.module.apm

import android.app.Application
import com.landaren.astrolabe.core.plugin.BasePlugin

/**
 * The game-log reporting, as the apm-gamelog module registers it with AstrolabePluginManager.
 */
interface IGameLogPluginListener {
    fun buildPlugin(context: Application?): BasePlugin?

    fun start()

    /**
     * Every argument is non-null except customData, which may be null when there is no extra data.
     */
    fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    )
}
