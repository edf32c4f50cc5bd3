/*
 * For example, {"a":"x","b":""} with keys [a, b]: a passes and b fails, giving onFailed("b is null
 * or empty"); a missing key fails the same way.
 */
package com.torvinor.support.base

/**
 * Calls onSuccess("") when every one of keys has a non-null, non-empty value, else onFailed with
 * the first key that has none.
 */
fun <V> Map<String, V?>.valueIsNotNull(keys: List<String>, callback: SimpleCallback<String, String>) {
    for (key in keys) {
        val value = this[key]
        if (value == null || value.toString().isEmpty()) {
            callback.onFailed("$key is null or empty")
            return
        }
    }
    callback.onSuccess("")
}
