/*
 * Base for push modules that registers for activity lifecycle events as soon as it is built, so
 * subclasses get onNewIntent and onActivityInit without wiring anything. It keeps an alias-upload
 * mode parsed from a string. It sends signed requests that bind a device token to a user alias on
 * the server, or unbind it. Both alias calls check the token, the uid and the region first, then
 * report the outcome through a Boolean callback. They give false for any missing value or HTTP
 * failure. It also has helpers that flatten a JSON object into a map and parse a long that falls
 * back to 1.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IPushModuleInternal
import java.util.HashMap
import java.util.Observable
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

/**
 * 抽象推送模块
 */
abstract class BasePushModuleImpl : IPushModuleInternal {
    override fun init(context: Application) {}

    /**
     * 默认不自动发送到服务器
     */
    var aliasType = NOT_AUTO_SEND_ALIAS
        protected set

    override fun setAliasType(toServerType: String?) {
        ComboLog.i("push module call :setAliasType")
        // A value that can't be parsed keeps the default NOT_AUTO_SEND_ALIAS (0). For example, "1"
        // selects CLIENT_AUTO_SEND_ALIAS and "2" selects SERVER_AUTO_SEND_ALIAS.
        aliasType = FrameworkTools.stringToIntSafely(toServerType, NOT_AUTO_SEND_ALIAS)
    }

    /**
     * Runs on construction, so each instance adds its own observer. ON_CREATE calls
     * onActivityInit, ON_NEW_INTENT forwards the activity's intent, which may be null, and any
     * other status is ignored.
     */
    init {
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                if (arg == ActivityStatus.ON_NEW_INTENT) {
                    // The cast reaches the intentData carried on the status object.
                    val status = arg as ActivityStatus
                    onNewIntent(status.intentData?.intent)
                } else if (arg == ActivityStatus.ON_CREATE) {
                    onActivityInit()
                }
            }

        })
    }

    protected open fun onActivityInit() {}

    protected open fun onNewIntent(intent: Intent?) {}


    /**
     * 上报设备token和uid到服务端
     */
    fun reportAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {
        // The uid defaults to PushUtils.getRoleId(). If the token, the uid or the region is null
        // or empty, the call ends with callback(false) and no request is sent.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val params: MutableMap<String?, Any?> = HashMap()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["device_token"] = deviceToken
        // Unix time in whole seconds. For example, 1700000000123 ms becomes 1700000000.
        params["ts"] = System.currentTimeMillis() / 1000
        params["alias"] = uid
        params["region"] = region
        params["device_id"] = SDKInfo.deviceId()
        // The signature is computed from the map as filled so far with the app key, so it has to
        // come after every other parameter. Anything put in the map after this line would not be
        // part of it.
        params["sign"] = Tools.signNew(params, SDKInfo.envInfo.appKey)
        // Any response the helper accepts as success gives true, and the response body is ignored.
        // A failure is logged with its code and gives false.
        OkhttpHelper.post(
            H.base + "combo/postman/device/setAlias", params, H.header, object : SimpleCallback<Any>() {
                override fun onUiFailure(errorCode: Int, msg: String?) {
                    ComboLog.e("report alias error , code : $errorCode , msg : $msg")
                    callback.invoke(false)
                }

                override fun onUiSuccess(t: Any?) {
                    callback.invoke(true)
                }

            }, false
        )
    }

    /**
     * Follows reportAlias step for step, with the same checks, the same signed parameters and the
     * same Boolean callback, but posts to delAlias to unbind the token from the alias.
     */
    fun serverDelAlias(deviceToken: String?, uid: String? = PushUtils.getRoleId(), callback: (Boolean) -> Unit) {
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val params: MutableMap<String?, Any?> = HashMap()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["device_token"] = deviceToken
        params["ts"] = System.currentTimeMillis() / 1000
        params["alias"] = uid
        params["region"] = region
        params["device_id"] = SDKInfo.deviceId()
        params["sign"] = Tools.signNew(params, SDKInfo.envInfo.appKey)
        OkhttpHelper.post(
            H.base + "combo/postman/device/delAlias", params, H.header, object : SimpleCallback<Any>() {
                override fun onUiFailure(errorCode: Int, msg: String?) {
                    ComboLog.e("del alias error , code : $errorCode , msg : $msg")
                    callback.invoke(false)
                }

                override fun onUiSuccess(t: Any?) {
                    callback.invoke(true)
                }

            }, false
        )
    }

    /**
     * Copies only the top-level keys. Nested objects and arrays stay as JSONObject or JSONArray
     * values. Text that isn't a JSON object throws before any key is read, and since the exception
     * is swallowed the result is an empty map.
     */
    fun json2Map(json: String?): Map<String?, Any?> {
        val map: MutableMap<String?, Any?> = mutableMapOf()
        try {
            val jsonObject = JSONObject(json)
            val iterator = jsonObject.keys()
            var key: String? = null
            var value: Any? = null
            while (iterator.hasNext()) {
                key = iterator.next()
                value = jsonObject.get(key)
                map[key] = value
            }

        } catch (e: JSONException) {
        }
        return map
    }

    /**
     * 转换long 安全
     */
    fun getLongSaft(params: String?): Long {
        // Gives 1, not 0, for null, empty or non-numeric text. For example, "42" gives 42, while
        // "4.2" and "abc" both give 1.
        if (TextUtils.isEmpty(params)) {
            return 1
        }
        return params?.toLongOrNull() ?: 1
    }

    companion object {
        /**
         * 设备别名类型： 不自动上传到服务端
         */
        const val NOT_AUTO_SEND_ALIAS: Int = 0

        /**
         * 设备别名类型： 由客户端自动上传到服务端
         */
        const val CLIENT_AUTO_SEND_ALIAS = 1

        /**
         * 设备别名类型： 由游戏服务端上传
         */
        const val SERVER_AUTO_SEND_ALIAS = 2
    }


}
