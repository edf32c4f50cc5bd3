/*
 * Logs problems of crash capture itself as error lines and record sizes as info lines, each
 * prefixed with the package name. Every method does nothing until init gets a non-null context.
 */
package com.landaren.astrolabe.crash_plugin.track

import android.content.Context
import com.landaren.astrolabe.log.log
import java.io.File

/**
 * Tracks how crash capture itself goes (failures by code, the size of each record) in the
 * monitor's log, under the app's package name; nothing is tracked before init.
 */
class CrashTrackManager private constructor() {
    private var packageName: String? = null

    fun init(context: Context?) {
        packageName = context?.packageName
    }

    fun report(code: String, e: Throwable? = null) {
        packageName?.let { log.e(TAG, "$it: $code", e) }
    }

    fun reportFileSize(path: String, reportId: String) {
        // File.length gives 0 for a missing file, so a record that is gone logs as 0 bytes.
        packageName?.let { log.i(TAG, "$it: record $reportId has ${File(path).length()} bytes") }
    }

    companion object {
        private const val TAG = "CrashTrack"

        /**
         * The one shared instance; the private constructor allows no other.
         */
        val instance = CrashTrackManager()
    }
}
