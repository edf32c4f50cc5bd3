/*
 * Holds the crash plugin's settings as read-only values produced by a mutable Builder. build()
 * copies each builder field once, so later changes to the builder do not reach a CrashConfig that
 * already exists.
 */
package com.landaren.astrolabe.crash_plugin

class CrashConfig private constructor(builder: Builder) {
    val enableReport: Boolean
    val crashDir: String
    val uploadDelay: Long
    val crashCallBack: CrashCallback?
    val enableJavaCrashHandler: Boolean
    val enableNativeCrashHandler: Boolean

    init {
        enableReport = builder.enableReport
        crashDir = builder.crashDir
        uploadDelay = builder.uploadDelay
        enableJavaCrashHandler = builder.enableJavaCrashHandler
        enableNativeCrashHandler = builder.enableNativeCrashHandler
        crashCallBack = builder.crashCallBack
    }

    class Builder {
        var enableReport: Boolean = true
        var crashDir: String = ""
        /**
         * CrashPlugin passes this as the delay for LocalDumpCheckTask, and does so only when
         * enableReport is true at init.
         */
        var uploadDelay: Long = 5000
        var enableJavaCrashHandler: Boolean = true
        var enableNativeCrashHandler: Boolean = true
        /**
         * This is optional. It is forwarded to CrashUploadTask on each Java or native crash.
         */
        var crashCallBack: CrashCallback? = null

        fun build(): CrashConfig {
            return CrashConfig(this)
        }
    }
}
