/*
 * Writes the monitor's own logcat lines through android.util.Log; enable is a plain switch that
 * starts off.
 */
package com.landaren.astrolabe.log

import android.util.Log

/**
 * The monitor's log: info lines only while [enable] is on (a non-RELEASE mode turns it on),
 * errors always.
 */
object log {
    var enable = false

    fun i(tag: String, msg: String) {
        if (enable) Log.i(tag, msg)
    }

    fun e(tag: String, msg: String, tr: Throwable? = null) {
        // A null tr logs the message alone.
        Log.e(tag, msg, tr)
    }
}
