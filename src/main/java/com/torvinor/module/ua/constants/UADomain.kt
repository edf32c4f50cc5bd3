/*
 * Holds the SDK API base address and four agreement page templates. Each template has four %s
 * slots, filled in the order app id, language, channel id, biz. The templates start with
 * placeholder hosts, and setEnv replaces them with the domains that ConfigCenter gives for an
 * environment. getAgreementUrl fills one template, and getHeaders builds the device headers for
 * API requests.
 */
package com.torvinor.module.ua.constants

import com.torvinor.module.ua.UAContext
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.torvinor.support.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import java.net.URLEncoder
import java.util.HashMap

object UADomain {

    var base = "https://sdk-api.example/"
    var privateAgreement = "https://account.example#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var userAgreement = "https://account.example#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var minorsAgreement = "https://account.example#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    var thirdPrivacy = "https://account.example#/about/thirdPrivacyAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"

     /**
      * Rewrites all five vars together; URLs built before this call keep the earlier hosts.
      */
     fun setEnv(env: Int, gameBiz: String) {
        val config = ConfigCenter.loadConfig(env, gameBiz)
         base = config.apiSDKDomain

         privateAgreement = "${config.userDomain}?type=sdk#/about/privacyInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
         userAgreement = "${config.userDomain}?type=sdk#/about/userAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
         minorsAgreement = "${config.userDomain}?type=sdk#/about/teenagerAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
         thirdPrivacy = "${config.userDomain}?type=sdk#/about/thirdPrivacyAgreementInGame?app_id=%s&lang=%s&channel_id=%s&biz=%s"
    }


    /**
     * A new map is built on every call. Free-text values are URL-encoded so that header values
     * stay ASCII; ids and the client type are sent as they are.
     */
    fun getHeaders(): MutableMap<String, String> {
        return HashMap<String, String>().also {
            it["x-rpc-device_id"] = SDKInfo.deviceId()
            it["x-rpc-sys_version"] = URLEncoder.encode(DeviceUtils.getDeviceVersion())
            it["x-rpc-device_model"] = URLEncoder.encode(DeviceUtils.getDeviceModel())
            it["x-rpc-device_name"] = URLEncoder.encode(DeviceUtils.getUserName(ComboApplication.getContext()))
            it["x-rpc-client_type"] = SDKInfo.clientType.toString()
            it["x-rpc-device_fp"] = DeviceUniqueIdentifier.obtain()
            it["x-rpc-language"] = URLEncoder.encode(UAContext.language)
            it["x-rpc-channel_version"] = URLEncoder.encode(SDKInfo.channelVersion)
            it["x-rpc-channel_id"] = UAContext.channelId.toString()
        }
    }

    /**
     * Types 1, 2, 4 and 5 pick their own templates, and any other value, including 3, falls back
     * to the user agreement. For example, (2, "a", "en", "0.0.0", "b") fills the privacy template
     * with app_id=a, lang=en, channel_id=0.0.0 and biz=b.
     */
    fun getAgreementUrl(type: Int, appId: String, language: String, channelId: String, biz: String): String {
        return String.format(
            when (type) {
                1 -> userAgreement
                2 -> privateAgreement
                4 -> minorsAgreement
                5 -> thirdPrivacy
                else -> userAgreement
            }, appId, language, channelId, biz
        )
    }
}
