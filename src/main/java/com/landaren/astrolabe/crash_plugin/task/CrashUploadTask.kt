/*
 * Sends one crash record. run first tells the optional CrashCallback, then loads the record file
 * into memory, or falls back to the emergency text. It then dispatches a CrashEvent through the
 * plugin's shared dispatcher. The event adds the crash type and the symbol id to the plugin data.
 */
package com.landaren.astrolabe.crash_plugin.task

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.event.ServiceInfo
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.astrolabe.log.log
import java.io.File

/**
 * Uploads one crash record as a CrashLog event with the record file (else the emergency text) as
 * its dump; the file is deleted once the server took it, and stays for a later run otherwise.
 */
class CrashUploadTask(
    private val plugin: CrashPlugin,
    private val logPath: String?,
    private val emergency: String?,
    private val type: CrashType,
    private val crashCallback: CrashCallback?
) : Runnable {

    override fun run() {
        crashCallback?.onCrash(type, logPath, emergency)
        // A path whose file is gone counts as no file, so the emergency text is used. With neither
        // a file nor text, the dump is null.
        val file = logPath?.let { File(it) }?.takeIf { it.exists() }
        val dump = file?.readBytes() ?: emergency?.toByteArray()
        // Success means a 2xx answer from RequestManager, and only then is the file deleted. A
        // failure just logs, leaving the file on disk.
        val callback = BaseCallback(
            { file?.delete() },
            { code, msg -> log.e(TAG, "crash upload failed: $code $msg") }
        )
        // The upload is queued here and run returns at once; the callback fires later on the
        // network thread.
        plugin.dispatch.dispatch(CrashEvent(plugin, type, dump, callback))
    }

    private class CrashEvent(
        plugin: CrashPlugin,
        private val type: CrashType,
        dump: ByteArray?,
        callback: BaseCallback
    ) : BaseEvent(plugin, SERVICE_INFO, dump, callback) {
        override fun buildPluginData(): MutableMap<String, Any?> =
            mutableMapOf("CrashType" to type.name, KEY_SYMBOL_ID to Params.App.symbolId)
    }

    companion object {
        private const val TAG = "CrashUploadTask"

        private val SERVICE_INFO = ServiceInfo(
            IServiceInfo.APM_APPLICATION_ID,
            IServiceInfo.APM_APPLICATION_NAME,
            IServiceInfo.CRASH_EVENT_ID,
            IServiceInfo.CRASH_EVENT_NAME
        )
    }
}
