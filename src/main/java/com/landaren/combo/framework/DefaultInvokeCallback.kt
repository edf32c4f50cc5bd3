/*
 * Reports one dispatched call's outcome. It wraps the code, message and data, together with this
 * call's index and name, in an InvokeResult and starts ComboInternal's callback chain at position
 * 0.
 */
package com.landaren.combo.framework

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.InvokeResult

/**
 * @Description：默认的invoke回调实现
 */
class DefaultInvokeCallback(private val index: Int, private val invokeName: String) :
    IInvokeCallback {
    override fun callback(returnCode: Int, returnMessage: String, data: Any?) {
        realCallback(returnCode, returnMessage, data)
    }

    override fun callback(returnCode: Int, returnMessage: String, vararg data: Pair<String, Any?>) {
        // The pairs become a Map, and a repeated key keeps its last value.
        realCallback(returnCode, returnMessage, data.toMap())
    }

    /**
     * Success means return code 0 in both overloads.
     */
    override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) {
        callback(0, message, *data)
    }

    override fun callbackSuccess(message: String, data: Any?) {
        callback(0, message, data)
    }

    override fun invokeName(): String {
        return invokeName
    }


    private fun realCallback(returnCode: Int, returnMessage: String, data: Any?) {
        val invokeResult =
            InvokeResult(
                index,
                invokeName,
                returnCode,
                returnMessage,
                data,
                ComboInternal.callbackInterceptors,
                0
            )
        // Entry 0 always exists, because ComboInternal's init adds the terminal sender.
        ComboInternal.callbackInterceptors[0].intercept(invokeResult)
    }

}
