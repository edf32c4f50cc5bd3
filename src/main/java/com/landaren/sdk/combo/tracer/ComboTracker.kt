/*
 * Builds analytics events as JSON, hands them to a persistence worker, then starts a report worker
 * to upload them. init must run before log: it prepares DeviceParams, the DAO and the persistence
 * worker, and it stores the context weakly for device fields read at report time. Each event
 * combines user info, a timestamp and a message id, the action payload with environment fields,
 * and fixed version strings. Its device info merges values cached once with values read for each
 * event.
 */
package com.landaren.sdk.combo.tracer

import android.content.Context
import android.os.Build
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject

object ComboTracker {
    private const val KEY_PLATFORM = "platform"
    private const val KEY_APPLICATION_ID = "bundleId"

    // device info
    private const val KEY_DEVICE_FP = "deviceFp"
    private const val KEY_DEVICE_NAME = "deviceName"
    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_DEVICE_MODEL = "deviceModel"
    private const val KEY_SYSTEM = "systemInfo"
    private const val KEY_RESOLUTION_X = "deviceSciX"
    private const val KEY_RESOLUTION_Y = "deviceSciY"
    private const val KEY_CPU_NAME = "processorType"
    private const val KEY_CPU_CORE = "processorCount"

    private const val KEY_CPS = "cps"
    private const val KEY_REGISTER_CPS = "registerCPS"
    private const val KEY_IP = "ip"
    private const val KEY_WMAC = "wmac"

    private const val KEY_ISP = "isp"
    private const val KEY_RAM_REMAIN = "ramRemain"
    private const val KEY_RAM_CAPACITY = "ramCapacity"
    private const val KEY_NETWORK_TYPE = "networkType"

    /**
     * Held weakly so the tracker does not keep a Context alive. Once the context is cleared,
     * device fields fall back to empty or placeholder values.
     */
    private var contextRef: WeakReference<Context>? = null

    // 不变的设备信息
    private val unchangedDeviceParams: HashMap<String, Any> by lazy {
        // Computed on the first report and then kept for the life of the process, so if the
        // context is gone at that moment the bundle id stays empty.
        val context = contextRef?.get()
        hashMapOf<String, Any>(
            KEY_APPLICATION_ID to (context?.packageName ?: ""),
            KEY_DEVICE_MODEL to Build.MODEL,
            KEY_SYSTEM to Build.VERSION.RELEASE,
            KEY_CPU_CORE to Runtime.getRuntime().availableProcessors()
        )
    }

    fun init(context: Context) {
        DeviceParams.init(context)
        TraceEventDao.init(context)
        TracePersistenceWorker.init()
        contextRef = WeakReference(context)
    }

    fun log(event: ComboTraceEvent, userId: String, accountType: String, openId: String) {
        HashMap<String, Any>().apply {
            // A type of -1 means the event has no type, so the key is left out; stage is always
            // included.
            if (event.type != -1) {
                this["type"] = event.type
            }
            this["stage"] = event.stage
        }.let {
            reportEvent(event.actionId, userId, accountType, openId, it)
        }
    }


    private fun reportEvent(
        actionId: Int,
        userId: String,
        accountType: String,
        accountId: String,
        bodyParams: HashMap<String, Any>
    ) {
        // eventTime is whole seconds as a string, so 1700000000123 ms gives "1700000000". msgId
        // joins the device id and a random UUID with an underscore, so each message gets a
        // different id.
        JSONObject().apply {
            val userInfo = JSONObject().apply {
                put("userId", userId)
                put("accountType", accountType)
                put("accountId", accountId)
                put("channelId", SDKInfo.channelId)
            }
            // 事件发生时间戳
            put("eventTime", (System.currentTimeMillis() / 1000).toString())
            // 应用ID
            put("applicationId", 900001)
            // 应用名称
            put("applicationName", "mihoyosdk")
            // 消息Id
            put("msgId", "${SDKInfo.deviceId()}_${UUID.randomUUID()}")
            // 上传内容
            put("uploadContent", uploadContent(actionId, bodyParams).apply {
                // userInfo is nested inside uploadContent, not placed at the top level.
                put("userInfo", userInfo)
            })
        }.toString().let {
            // Each event is recorded first, and the report worker is started after it, once per
            // event.
            TracePersistenceWorker.recordEvent(it)
            TraceReportWorker.start()
        }

    }

    private fun uploadContent(actionId: Int, bodyParams: HashMap<String, Any>): JSONObject {
        val uploadContent = JSONObject()
        val logInfo = JSONObject().apply {
            put("actionId", actionId) // 业务操作日志（为公共日志，即payload）
            put("logTime", (System.currentTimeMillis() / 1000).toString()) // payload 生成的时间戳（单位是秒）
            // cBody is stored as a JSON string, not a nested object. The event's type and stage
            // are merged after the environment fields and would replace any field with the same
            // key.
            put("cBody", cBodyContent().apply {
                putAllMap(bodyParams)
            }.toString())
        }

        val changeableDeviceInfo = changeableDeviceParams()
        // Cached fields are added last, so they win if a key appears in both maps.
        changeableDeviceInfo.putAll(unchangedDeviceParams)
        uploadContent.apply {
            put("logInfo", logInfo)
            put("deviceInfo", JSONObject(changeableDeviceInfo))
            put("versionInfo", JSONObject(versionInfo()))
        }
        return uploadContent
    }

    /**
     * 获取环境信息
     */
    private fun cBodyContent() = JSONObject().apply {
        put("gamebiz", SDKInfo.gameBiz())
        put("env", SDKInfo.envInfo.env.toString())
        put("channel", SDKInfo.channelId.toString())
        put("subchannel", SDKInfo.subChannelId().toString())
    }

    /**
     * 日志内容
     */
    private fun JSONObject.putAllMap(bodyParams: HashMap<String, Any>) {
        bodyParams.forEach {
            put(it.key, it.value)
        }
    }

    /**
     * 版本信息
     */
    private fun versionInfo(): HashMap<String, Any> {
        // These are fixed strings, not values read from the build.
        return hashMapOf(
            "clientVersion" to "2.1.1.1",
            "logVersion" to "1.0.0"
        )
    }

    /**
     * 更变的设备信息
     */
    private fun changeableDeviceParams(): HashMap<String, Any> {
        val context = contextRef?.get()
        val ramRemain: Long
        val networkType: String

        when {
            context != null -> {
                // Divides the reported value by 1,048,576; for example, 3221225472 becomes 3072,
                // and integer division drops any remainder.
                ramRemain = DeviceUtils.getRamSpaceRemaining(context) / (1024 * 1024)
                networkType = DeviceUtils.getNetworkType(context)
            }
            else -> {
                ramRemain = 0L
                networkType = "unkown"
            }
        }
        return hashMapOf(
            KEY_DEVICE_NAME to DeviceParams.getDeviceName(),
            KEY_DEVICE_ID to SDKInfo.deviceId(),
            KEY_ISP to DeviceParams.getOperatorType(),
            KEY_RAM_REMAIN to ramRemain,
            KEY_NETWORK_TYPE to networkType
        )
    }
}
