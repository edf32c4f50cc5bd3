/*
 * Answers calls by function name: invoke replies through a callback slot, and invokeReturn replies
 * at once.
 */
package com.landaren.combo.base

interface IComboDispatcher {
    fun invoke(functionName: String, params: String?, index: Int)

    fun invokeReturn(functionName: String, params: String?): String?
}
