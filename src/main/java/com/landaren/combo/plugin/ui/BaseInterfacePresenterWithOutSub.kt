/*
 * Presenter base with empty lifecycle hooks that always opts into UIStack tracing.
 */
package com.landaren.combo.plugin.ui

abstract class BaseInterfacePresenterWithOutSub(protected val currentInterfaceId:String):IUILifecycle {
    override fun onCreate() {

    }

    override fun onDestroy() {
    }

    override fun needTraceUIStack(): Boolean {
        return true
    }
}
