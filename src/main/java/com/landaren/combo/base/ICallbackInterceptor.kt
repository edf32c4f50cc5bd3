/*
 * Receives results in a chain; calling the result's process passes it on.
 */
package com.landaren.combo.base

interface ICallbackInterceptor {
    fun intercept(invokeResult: InvokeResult)
}
