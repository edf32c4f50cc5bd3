package com.landaRen.sdk.analysis.internal

import android.util.Log

/**
 * Log output of the analysis SDK; silent until openAll is called.
 */
object AnalysisLog {
    private const val TAG = "AnalysisSDK"

    private var open = false

    fun openAll() {
        open = true
    }

    fun d(msg: String) {
        if (open) {
            Log.d(TAG, msg)
        }
    }
}
