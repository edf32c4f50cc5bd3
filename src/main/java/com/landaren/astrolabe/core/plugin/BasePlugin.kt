/*
 * Gives every plugin its shared state and lifecycle. setUp must come first, because dispatch is
 * lateinit and reading it earlier throws. Subclasses then implement init, start, stop and destroy.
 */
package com.landaren.astrolabe.core.plugin

import android.app.Application
import android.content.Context
import com.landaren.astrolabe.core.event.ReportEventDispatch

/**
 * A monitor plugin: Astrolabe hands it the application and the shared report dispatcher
 * (setUp), then runs init and start.
 */
abstract class BasePlugin : IPlugin {
    var context: Context? = null

    lateinit var dispatch: ReportEventDispatch

    fun setUp(app: Application, dispatch: ReportEventDispatch) {
        // The Application is stored as the context, so a plugin never holds an activity.
        this.context = app
        this.dispatch = dispatch
    }

    abstract fun init()

    abstract fun start()

    abstract fun stop()

    abstract fun destroy()
}
