/*
 * Passes a result along a list of callback interceptors. Each result holds its position, and
 * process builds a result for the next position, with possibly new values, and gives it to that
 * interceptor.
 */
package com.landaren.combo.base

/**
 * A result on its way through the callback interceptors; process hands it to the next one.
 */
class InvokeResult(
    val invokeIndex: Int,
    val invokeName: String,
    val returnCode: Int,
    val returnMessage: String,
    val data: Any?,
    private val interceptors: List<ICallbackInterceptor>,
    private val index: Int
) {
    fun process(invokeIndex: Int, invokeName: String, returnCode: Int, returnMessage: String, data: Any?) {
        // At the last interceptor, process does nothing; with three interceptors, a result at
        // index 2 goes no further.
        if (index + 1 < interceptors.size) {
            interceptors[index + 1].intercept(
                InvokeResult(invokeIndex, invokeName, returnCode, returnMessage, data, interceptors, index + 1)
            )
        }
    }
}
