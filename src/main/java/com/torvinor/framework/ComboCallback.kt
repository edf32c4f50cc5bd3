/*
 * Declares the one callback that carries each result back with its function name.
 */
package com.torvinor.framework

/**
 * The game's callback for results sent by function name.
 */
interface ComboCallback {
    fun onResult(funcName: String, result: String)
}
