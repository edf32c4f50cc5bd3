/*
 * Collects application, channel, region and user identity for an event payload. It reads each
 * value from Params.App, Device.App or Astrolabe every time getAppInfo is called, and does not
 * cache any of them here.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.utils.Device

internal class AppInfo {

    /**
     * Values may be null; mapOf keeps null entries rather than dropping them, and BaseEvent nests
     * this map under its AppInfo key.
     */
    fun getAppInfo(): Map<String, Any?> {
        return mapOf(
            KEY_APP_VERSION to Params.App.appVersionName,
            KEY_PACKAGE_NAME to Device.App.packageName,
            KEY_CHANNEL to Astrolabe.channel,
            KEY_APPID to Params.App.appId,
            KEY_REGION to Astrolabe.region,
            KEY_COMPILE_TYPE to Params.App.compileType,
            KEY_AREA to Params.App.area,
            KEY_USER_DEVICE_ID to Astrolabe.userDeviceId,
            KEY_USER_ID to Astrolabe.userId,
            KEY_LIFECYCLE_ID to Params.App.lifecycleId
        )
    }

    /**
     * The key strings are the field names in the payload, so renaming one changes the payload
     * format.
     */
    companion object {
        const val KEY_APP_VERSION = "AppVersion"
        const val KEY_PACKAGE_NAME = "PackageName"
        const val KEY_CHANNEL = "Channel"
        const val KEY_APPID = "AppId"
        const val KEY_REGION = "Region"
        const val KEY_COMPILE_TYPE = "CompileType"
        const val KEY_AREA = "Area"
        const val KEY_USER_DEVICE_ID = "UserDeviceId"
        const val KEY_USER_ID = "UserId"
        const val KEY_LIFECYCLE_ID = "LifecycleId"
    }
}
