/*
 * Reports a call's outcome as a code, a message and data, given either as one value or as named
 * pairs. The success forms omit the code.
 */
package com.landaren.combo.base

interface IInvokeCallback {
    fun callback(returnCode: Int, returnMessage: String, data: Any?)

    fun callback(returnCode: Int, returnMessage: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, vararg data: Pair<String, Any?>)

    fun callbackSuccess(message: String, data: Any?)

    fun invokeName(): String
}
