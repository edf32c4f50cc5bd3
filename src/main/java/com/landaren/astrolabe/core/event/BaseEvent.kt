/*
 * Assembles a report as a JSON object for upload. An outer envelope of service identifiers and an
 * event time wraps an upload content map, which holds a report ID, occurrence timestamp, device,
 * app and APM sections, and plugin data built by a subclass. Subclasses supply buildPluginData and
 * may add customData; getEvent runs the whole build. An optional dump byte array sets FileExists
 * in the plugin data and is also attached at the root, Base64-encoded.
 */
package com.landaren.astrolabe.core.event

import android.util.Base64
import com.landaren.astrolabe.core.plugin.IPlugin
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.occurTimestamp
import org.json.JSONObject

/**
 * 基础事件
 */
internal abstract class BaseEvent constructor(
    private val plugin: IPlugin,
    private val info: IServiceInfo,
    private val dump: ByteArray? = null,
    val baseCallback: BaseCallback? = null
) {
    val url get() = info.getUrl()
    /**
     * Captured once per instance, so ReportId in the content and msgId in the envelope are the
     * same value, even across repeated getEvent calls.
     */
    private val msgId: String = Device.App.reportId

    protected open fun customData(): Map<String, String>? = null

    abstract fun buildPluginData(): MutableMap<String, Any?>

    private fun buildUploadContent(): Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put(KEY_REPORT_ID, msgId)
            put(KEY_OCCUR_TIMESTAMP, occurTimestamp)
            put(KEY_DEVICE_INFO, DeviceInfo().getDeviceInfo())
            put(KEY_APP_INFO, AppInfo().getAppInfo())
            put(KEY_APM_INFO, APMInfo(plugin).getApmInfo())
            // buildPluginData returns a mutable map so that buildPluginDataInner can add the
            // FileExists flag to it.
            put(KEY_PLUGIN_DATA, buildPluginDataInner())
            customData()?.let {
                put(KEY_CUSTOM_DATA, it)
            }
        }
    }

    private fun buildPluginDataInner(): Map<String, Any?> {
        return buildPluginData().apply {
            // Only the presence of dump matters here: an empty array still sets the flag.
            dump?.let {
                put(KEY_FILE_EXISTS, true)
            }
        }
    }

    open fun getEvent(): JSONObject {
        return buildRootRequestParams(info, buildUploadContent(), msgId, dump = dump)
    }

    companion object {
        const val KEY_APPLICATION_ID = "applicationId"
        const val KEY_APPLICATION_NAME = "applicationName"
        const val KEY_MSG_ID = "msgId"
        const val KEY_EVENT_TIME = "eventTime"
        const val KEY_EVENT_ID = "eventId"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_UPLOAD_CONTENT = "uploadContent"

        const val KEY_REPORT_ID = "ReportId"
        const val KEY_OCCUR_TIMESTAMP = "OccurTimestamp"
        const val KEY_DEVICE_INFO = "DeviceInfo"
        const val KEY_APP_INFO = "AppInfo"
        const val KEY_APM_INFO = "APMInfo"
        const val KEY_PLUGIN_DATA = "PluginData"
        const val KEY_CUSTOM_DATA = "CustomData"
        const val KEY_FILE_EXISTS = "FileExists"

        const val KEY_DUMP = "dump"
        const val KEY_SYMBOL_ID = "SymbolId"

        /**
         * 默认根参数构建方法
         */
        fun buildRootRequestParams(
            info: IServiceInfo,
            uploadContent: Map<String, Any?>,
            msgId: String? = null,
            dump: ByteArray? = null
        ): JSONObject {
            val rootStruct = mutableMapOf<String, Any?>(
                KEY_APPLICATION_ID to info.getApplicationId(),
                KEY_APPLICATION_NAME to info.getApplicationName(),
                KEY_MSG_ID to (msgId ?: Device.App.reportId),
                KEY_EVENT_TIME to (System.currentTimeMillis() / 1000).toString(),
                KEY_EVENT_ID to info.getEventId(),
                KEY_EVENT_NAME to info.getEventName(),
                KEY_UPLOAD_CONTENT to uploadContent
            )
            dump?.let {
                // If encoding throws, the stack trace is printed and the dump key is left out,
                // while the rest of the envelope is still returned.
                runCatching<String?> { Base64.encodeToString(it, Base64.DEFAULT) }
                    .onFailure { it.printStackTrace() }
                    .getOrNull()?.let {
                        rootStruct[KEY_DUMP] = it
                    }
            }

            return JSONObject(rootStruct.toMap())
        }
    }
}
