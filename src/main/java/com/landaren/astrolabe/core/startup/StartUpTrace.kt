/*
 * Builds one start-up tracking event from a StartUpServiceInfo plus app and device parameters,
 * then sends it through RequestManager's internal call. traceStartUp is the only public entry. It
 * creates the service info, passes it to buildRequestParams for the JSON body and uses the same
 * info for the target URL.
 */
package com.landaren.astrolabe.core.startup

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.event.StartUpServiceInfo
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.utils.Device
import org.json.JSONArray
import org.json.JSONObject

/**
 * AppStartUp埋点工具类
 */
class StartUpTrace {

    companion object {

        private const val TAG = "StartUpTrace"

        /**
         * 构建AppStartUp埋点对象
         *
         * @return AppStartUp埋点对象
         */
        private fun buildRequestParams(info: IServiceInfo): JSONObject = with(info) {
            // Device and app fields go into a nested map under uploadContent. DeviceModel joins
            // manufacturer, brand and product with spaces, and SystemVersion joins the OS version
            // with the API level.
            val uploadContent = hashMapOf(
                "AppId" to Params.App.appId,
                "DeviceId" to Device.deviceId,
                "CompileType" to Params.App.compileType,
                "Area" to Params.App.area,
                "AppVersion" to Params.App.appVersionName,
                "DeviceModel" to "${Device.deviceManufacturer} ${Device.deviceBrand} ${Device.deviceProduct}",
                "SystemVersion" to "Android ${Device.osVersion},level ${Device.apiLevel}",
                "SDKVersion" to Astrolabe.sdkVersion,
                "Channel" to Astrolabe.channel
            )

            // The unqualified getters here resolve on info through with(info). eventTime is a
            // string of whole seconds, e.g. 12345678 ms gives "12345".
            JSONObject(
                mutableMapOf(
                    "applicationId" to getApplicationId(),
                    "applicationName" to getApplicationName(),
                    "msgId" to Device.App.reportId,
                    "eventTime" to "${System.currentTimeMillis() / 1000L}",
                    "eventId" to getEventId(),
                    "eventName" to getEventName(),
                    "uploadContent" to uploadContent
                ).toMap()
            )
        }

        /**
         * 执行AppStartUp埋点
         */
        fun traceStartUp() {
            // 构建请求参数
            val serviceInfo = StartUpServiceInfo()
            // Both lambdas are empty, so neither success nor failure of the upload is acted on.
            val callback = BaseCallback(
                { },
                { _, _ -> }
            )
            // The request body wraps this single event as the only element of a JSONArray.
            val requestParams = buildRequestParams(serviceInfo)

            // 执行埋点上报
            RequestManager
                .getInstance()
                .buildInternalCall(
                    serviceInfo.getUrl(),
                    JSONArray()
                        .put(requestParams),
                    callback
                )
        }

    }

}
