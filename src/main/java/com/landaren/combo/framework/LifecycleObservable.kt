/*
 * Keeps a plain list of application callbacks and calls each one, in registration order, when told
 * the app went to background or foreground.
 */
package com.landaren.combo.framework

/**
 * @Description：生命周期监听
 */
object LifecycleObservable {

    private val applicationCallbackList = arrayListOf<ApplicationLifecycleCallback>()

    abstract class ApplicationLifecycleCallback {
        open fun onBackground() {}
        open fun onForeground() {}
    }

    /**
     * There is no removal and no duplicate check, so a callback added twice runs twice.
     */
    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        applicationCallbackList.add(callback)
    }

    fun invokeApplicationBackground() {
        applicationCallbackList.forEach { callback -> callback.onBackground() }
    }

    fun invokeApplicationForeground() {
        applicationCallbackList.forEach { callback -> callback.onForeground() }
    }

}
