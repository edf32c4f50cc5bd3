/*
 * Holds the common fields of one log record, all filled in at construction. toJson serializes the
 * entity through GsonUtils into a JSONObject and then overlays the caller's map, so a map key
 * replaces an entity field with the same serialized name.
 */
package com.torvinor.support.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import org.json.JSONObject
import java.util.Date

class SingleDataEntity {
    @Expose
    @SerializedName("record_log_time")
    var time: String? = mRecordLogTimeDataFormat.format(Date())

    /**
     * 客户端类型
     */
    @Expose
    @SerializedName("client_type")
    var clientType: String = "android"

    /**
     * 客户端系统版本
     */
    @Expose
    @SerializedName("sys_version")
    var sysVersion: String? = DeviceUtils.getDeviceVersion()

    /**
     * 硬件设备Id
     */
    @Expose
    @SerializedName("device_id")
    val deviceId: String = BaseInfo.instance.deviceId

    /**
     * 硬件设备类型型号
     */
    @Expose
    @SerializedName("device_model")
    val deviceModel: String? = DeviceUtils.getDeviceModel()

    /**
     * 硬件设备名字
     */
    @Expose
    @SerializedName("device_name")
    val deviceName: String? = DeviceUtils.getUserName(applicationContext)

    /**
     * 应用包名
     */
    @Expose
    @SerializedName("bundle_id")
    val bundleId: String = packageName

    @Expose
    @SerializedName("sdk_env")
    val sdkEnv: Int = H.getEnv().toInt()

    @Expose
    @SerializedName("@timestamp")
    val timestamp: String? = mTimestampDataFormat.format(Date())

    fun toJson(data: Map<String, Any?>?): String? {
        val json = JSONObject(GsonUtils.toString(this))
        if (null != data) {
            for ((key, value) in data) {
                // putOpt skips null values and values that JSONObject.wrap cannot convert, so any
                // existing field of that name stays unchanged.
                json.putOpt(key, value?.let { JSONObject.wrap(it) })
            }
        }
        return json.toString()
    }

    /**
     * It has no backing field and is computed on each access, so bundleId can use it during
     * construction even though it is declared later.
     */
    private val packageName: String
        get() = applicationContext.applicationInfo.packageName
}
