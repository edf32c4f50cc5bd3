/*
 * Receives each Invocation passed down the call interceptors.
 */
package com.landaren.combo.base

interface IInvokeInterceptor {
    fun intercept(invocation: Invocation)
}
