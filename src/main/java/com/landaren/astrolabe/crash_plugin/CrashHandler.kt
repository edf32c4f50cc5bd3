/*
 * Handles a crash log file produced by xcrash. It validates the path, appends device, app and
 * caller fields to the tombstone file, reports the file size through CrashTrackManager and then
 * runs the caller's completion block. Failures are reported to CrashTrackManager under error keys
 * rather than thrown.
 */
package com.landaren.astrolabe.crash_plugin

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.Device
import java.io.File
import java.util.HashMap
import xcrash.TombstoneManager

class CrashHandler {

    companion object {
        private const val TAG = "CrashHandler"
    }

    /**
     * handleFinish runs only when logPath is non-empty and the file exists. On either early return
     * nothing is appended, and the completion block, which CrashPlugin uses to submit the upload,
     * is skipped.
     */
    fun crashHappen(logPath: String?, customData: String, handleFinish: () -> Unit) {
        if (logPath.isNullOrEmpty()) {
            log.e(TAG, "logPath is empty: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_path_empty")
            return
        }
        val file = File(logPath)
        if (!file.exists()) {
            log.e(TAG, "logPath is not exists: $logPath")
            CrashTrackManager.instance.report("err_extra_data_append_file_not_exist")
            return
        }
        // The same report id is written into the file and passed to reportFileSize, which ties
        // both to one report.
        val reportID = Device.App.reportId
        appendExtraData(logPath, customData, reportID)
        CrashTrackManager.instance.reportFileSize(logPath, reportID)
        handleFinish.invoke()
    }

    /**
     * 追加填充ToB上报逻辑需要的字段和一些用户自定义字段
     */
    private fun appendExtraData(path: String, callerCustomData: String, reportID: String) {
        // 填充Tomb文件中部分字段
        val map = HashMap<String, String>()
        // All reads share one try block. If a getter throws, the fields set before it stay in the
        // map and are still written below.
        try {

            map["NetWork"] = Device.networkType

            map["FreeDiskSize"] = Device.App.freeDiskSize.toString()

            map["FreeMemory"] = Device.App.freeMemorySize.toString()

            map["BuildId"] = Params.App.buildId

            map["CustomData"] = callerCustomData

            map["DeviceId"] = Device.deviceId

            map["ReportId"] = reportID

            map["UserId"] = Astrolabe.userId

            map["Channel"] = Astrolabe.channel

            map["Rom"] = Device.romName

            map["AppId"] = Params.App.appId

            map["Region"] = Astrolabe.region

            map["DeviceName"] = Device.deviceName

            map["SDKVersion"] = Astrolabe.sdkVersion

            map["UserDeviceId"] = Astrolabe.userDeviceId

            map["CompileType"] = Params.App.compileType

            map["Area"] = Params.App.area

            map["SymbolId"] = Params.App.symbolId

        } catch (e: Exception) {
            CrashTrackManager.instance.report("err_extra_data_append_params_get_failed", e)
            log.e(TAG, "append metaData params failed", e)
        }

        // 保存文件
        try {
            // Writing has its own guard. A write failure is logged and reported, but crashHappen
            // still goes on to reportFileSize and handleFinish.
            TombstoneManager.appendExtraData(path, map)
        } catch (e: Exception) {
            log.e(TAG, "write metaData failed", e)
            CrashTrackManager.instance.report("err_extra_data_append_write_file_filed", e)
        }
    }
}
