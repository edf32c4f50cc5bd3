/*
 * Two-outcome result listener; a failure carries both a numeric code and the Exception.
 */
package com.landaren.combo.interf

/**
 * The outcome of a UI element's action: a response text on success, or an error code and cause.
 */
interface INormalCallback {
    fun onSuccess(response: String)

    fun onFailed(code: Int, error: Exception)
}
