/*
 * Holds at most one crash-plugin listener and one game-log listener, and each new registration
 * replaces the last. It forwards plugin building, start, custom data, unsent-report deletion and
 * game-log reports to those listeners. While a listener is unregistered its calls do nothing and
 * its build returns null, so a listener must be registered before AstrolabeModule.start for its
 * plugin to be added.
 */
package com.landaren.combo.module.apm

import android.app.Application
import com.landaren.astrolabe.core.plugin.BasePlugin

object AstrolabePluginManager {
    private var crashPluginListener: ICrashPluginListener? = null
    private var gameLogPluginListener: IGameLogPluginListener? = null

    fun registerCrashPluginListener(listener: ICrashPluginListener) {
        crashPluginListener = listener
    }

    fun registerGameLogPluginListener(listener: IGameLogPluginListener) {
        gameLogPluginListener = listener
    }

    fun buildCrashPlugin(): BasePlugin? {
        return crashPluginListener?.buildPlugin()
    }

    fun buildGameLogPlugin(context: Application?): BasePlugin? {
        return gameLogPluginListener?.buildPlugin(context)
    }

    fun start() {
        crashPluginListener?.start()
        gameLogPluginListener?.start()
    }

    fun setCustomData(key: String?, value: String?) {
        crashPluginListener?.setCustomData(key, value)
    }

    fun deleteUnsentReports() {
        crashPluginListener?.deleteUnsentReports()
    }

    fun gamelogReport(logType: String, stackTrace: String, title: String, isHighPriority: Boolean, customData: Map<String, String>?) {
        gameLogPluginListener?.report(logType, stackTrace, title, isHighPriority, customData)
    }


}
