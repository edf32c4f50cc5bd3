/*
 * Schedules one pass, delay milliseconds from now, over the records that xCrash's TombstoneManager
 * still holds, uploading each through CrashUploadTask.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import xcrash.TombstoneManager
import java.util.concurrent.TimeUnit

/**
 * Uploads the crash records an earlier run left behind (the app died before they were sent).
 */
object LocalDumpCheckTask {

    fun startLocalDumpCheckTask(plugin: CrashPlugin, delay: Long) {
        executor.schedule({
            TombstoneManager.getAllTombstones().forEach {
                // A name ending in ".native.xcrash" is NATIVE; every other name is JAVA.
                val type = if (it.name.endsWith(".native.xcrash")) CrashType.NATIVE else CrashType.JAVA
                // run is called directly on the executor's thread, with no CrashCallback and no
                // emergency text.
                CrashUploadTask(plugin, it.path, null, type, null).run()
            }
        }, delay, TimeUnit.MILLISECONDS)
    }
}
