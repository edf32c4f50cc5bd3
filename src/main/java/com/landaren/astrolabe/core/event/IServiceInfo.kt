/*
 * Describes the service an event goes to: each implementation supplies the application and event
 * IDs and names plus the upload URL. The companion holds the ID and name constants and picks an
 * upload host from runtime configuration. When the debug switch is on it uses the dev host;
 * otherwise it uses PROD for area "cn" and OS_PROD for any other area, a null area included.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.utils.BaseUtils
import com.torvinor.support.config.ConfigCenter

internal interface IServiceInfo {
    fun getApplicationId(): Int
    fun getApplicationName(): String
    fun getEventId(): Int
    fun getEventName(): String
    fun getUrl(): String

    companion object {
        /**
         * Each host ends with a slash, so a path can be appended to it directly. They are settings
         * (runtime keys log_upload, log_upload_dev and log_upload_os of the config asset).
         */
        private val HOST_PROD: String get() = ConfigCenter.runtimeConfig().load("log_upload") ?: ""
        /**
         * A missing key yields an empty string rather than null. Each host is read again on every
         * access, so a config change applies to the next call.
         */
        private val HOST_DEV: String get() = ConfigCenter.runtimeConfig().load("log_upload_dev") ?: ""
        private val HOST_OS_PROD: String get() = ConfigCenter.runtimeConfig().load("log_upload_os") ?: ""

        const val SDK_APPLICATION_ID = 900_001
        const val APM_APPLICATION_ID = 900_007
        const val STARTUP_EVENT_ID = 100010
        const val CRASH_EVENT_ID = 100003
        const val APM_EVENT_ID = 100011

        const val SDK_APPLICATION_NAME = "mihoyosdk"
        const val APM_APPLICATION_NAME = "apm"
        const val STARTUP_EVENT_NAME = "StartUpReport"
        const val CRASH_EVENT_NAME = "CrashLog"
        const val APM_EVENT_NAME = "APMReport"

        /**
         * 根据调试开关与地区判断当前应使用哪个环境
         */
        private fun selectEnv() =
            if (BaseUtils.isServiceEnvDebug()) ServiceEnv.DEV
            else if (Params.App.area == "cn") ServiceEnv.PROD else ServiceEnv.OS_PROD

        fun switchEnv(): String {
            return when (selectEnv()) {
                ServiceEnv.DEV -> HOST_DEV
                ServiceEnv.PROD -> HOST_PROD
                ServiceEnv.OS_PROD -> HOST_OS_PROD
            }
        }
    }
}
