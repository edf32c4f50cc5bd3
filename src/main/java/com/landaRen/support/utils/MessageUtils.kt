/*
 * Joins a result and an explanation into one " | "-separated message, optionally adding a
 * throwable's message.
 */
package com.landaRen.support.utils

object MessageUtils {

    fun makeMessage(result: String, explain: String): String {
        return "$result | $explain"
    }

    fun makeMessage(result: String, explain: String, throwable: Throwable): String {
        val message = throwable.message
        // A null or empty throwable message is dropped, so "ok", "x" gives "ok | x".
        return makeMessage(result, if (message.isNullOrEmpty()) explain else "$explain | $message")
    }
}
