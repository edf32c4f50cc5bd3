/*
 * Lets a listener see each crash record; CrashUploadTask calls it before the upload.
 */
package com.landaren.astrolabe.crash_plugin

/**
 * Told of each crash record just before it is uploaded (logPath null when only the emergency
 * text could be kept).
 */
interface CrashCallback {
    fun onCrash(type: CrashType, logPath: String?, emergency: String?)
}
