/*
 * Holds the shared fields sent with analytics records and maps them to snake_case JSON keys
 * through Gson annotations. @Expose only matters when the Gson instance excludes fields that lack
 * it. The platform field is filled from SDKInfo.clientType once, when each instance is created.
 */
package com.landaRen.sdk.analysis.internal

import com.torvinor.support.base.info.SDKInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CommonInfo{
    @Expose
    @SerializedName("user_id")
    var userId: String = ""
        set(userId) {
            field = userId
        }

    @Expose
    @SerializedName("platform")
    var platform = "${SDKInfo.clientType}"


    @Expose
    @SerializedName("device_name")
    var deviceName: String = ""

    @Expose
    @SerializedName("system_version")
    var systemVersion: String = ""

    @Expose
    @SerializedName("device_id")
    var deviceId: String = ""
        set(deviceId) {
            field = deviceId
        }

    @Expose
    @SerializedName("app_version")
    var appVersion: String = ""

    @Expose
    @SerializedName("pkg_channel")
    var pkgChannel: String = ""


    /**
     * This stays null until it is set, and Gson leaves null fields out by default.
     */
    @Expose
    @SerializedName("extra_info")
    var extraInfo: ExtraInfo? = null
}
