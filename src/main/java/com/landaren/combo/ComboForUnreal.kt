/*
 * Connects the TorviNor SDK to Unreal in both directions: invoke and invokeReturn carry calls from
 * the game to TorviNor, and the one ComboCallback given to SDKConfig sends every TorviNor result
 * back through the native UnrealSendMessage. Asynchronous calls with an index other than -1 are
 * remembered in mCallbacks, so their result can go back tagged with that index. The init result
 * and a login notification are held in caches until the game asks for them. Results not tied to an
 * index are sorted by name into web, download and notify_ messages, and the rest are dropped.
 */
package com.landaren.combo

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.torvinor.framework.ComboCallback
import com.torvinor.framework.TorviNor
import com.torvinor.framework.base.SDKConfig
import com.landaren.combo.bridge.ITransferBridge

import org.json.JSONException
import org.json.JSONObject

/**
 * Bridges TorviNor to Unreal through the native UnrealSendMessage. Every message this class sends
 * goes to the object "MiHoYoSDK".
 */
class ComboForUnreal : ITransferBridge {
    /**
     * Set only by init; currentActivity throws UninitializedPropertyAccessException if it is read
     * before that.
     */
    private lateinit var mCurrentActivity: Activity;
    /**
     * 缓存回调的 index 与 funcName
     */
    private var mCallbacks: HashMap<Int, String> = HashMap();
    /**
     * Holds at most one early login_init result; a second result that arrives before the invoke
     * overwrites the first.
     */
    private var mInitCache: String? = null
    /**
     * Becomes true on the first login_init invoke and is never reset, so every init result after
     * that goes straight to Unreal.
     */
    private var mIsInit = false
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds only the latest login_notify_login result, so a newer notification replaces an unsent
     * one. The next login_login invoke consumes it.
     */
    private var mLoginCache: String? = null
    /**
     * strFuncName
     * OnNotificationCallback
     * OnGetInvokeResponse
     * OnInitResponse
     * OnOtherNotifyCallback
     * OnDownloadNotificationCallback
     *
     */
    private external fun UnrealSendMessage(strObjName: String, strFuncName: String, strParam: String)

    /**
     * Branches are tested in this order, so a name still pending in mCallbacks is answered by
     * index even if it starts with web or download or contains notify_. login_init is matched
     * first and is never stored in mCallbacks.
     */
    private val mCallback: ComboCallback = object : ComboCallback {
        override fun onResult(funcName: String, result: String) {
            Log.d(TAG, "mCallback-->onResult: funcName :" + funcName);

            if ("login_init" == funcName) {
                if (mIsInit) {
                    Log.d(TAG, "send init callback to Unreal")
                    UnrealSendMessage("MiHoYoSDK", "OnInitResponse", result)
                } else {
                    mInitCache = result
                }
            } else if (!TextUtils.isEmpty(funcName) && mCallbacks.containsValue(funcName)) {
                // invoke keeps at most one index per funcName, so the first match is the only one.
                // Example: invoke("x", p, 5) followed by result r for x sends {"index":5,"data":r}
                // and removes entry 5; data holds r as a string, not as parsed JSON.
                val it = mCallbacks.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (funcName == entry.value) {
                        val jsonObj = JSONObject()
                        try {
                            jsonObj.putOpt("index", entry.key)
                            jsonObj.putOpt("data", result)
                        } catch (e: JSONException) {
                            Log.e(TAG, "find funcName:$funcName,but the put index json error", e)
                        }
                        // The entry is removed before sending, so a repeated result for the same
                        // name no longer matches here and falls through to the later branches.
                        it.remove()
                        sendInvokeCallback(jsonObj.toString())
                        break
                    }
                }
            } else if (!TextUtils.isEmpty(funcName) && "login_notify_login" == funcName) {
                //缓存登录通知，等 login_login 调用时再带上 index 返回
                Log.d(TAG, "login cache!")
                mLoginCache = result
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("web")) {
                sendWebCallback(result);
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("download")) {
                //发送下载回调
                sendDownloadCallback(funcName, result)
            } else {
                // Any other result is forwarded only if it parses as JSON, its name contains
                // notify_ and ret is zero; otherwise nothing reaches Unreal.
                var resultJson: JSONObject? = null
                try {
                    resultJson = JSONObject(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // ret is compared as text, so an int 0, a double 0.0 or the string "0" all pass.
                // Example: login_notify_logout with {"ret":0,"data":{"a":1}} splits into
                // ["login_","logout"] and sends event logout, with param holding the data object
                // as a string.
                if (resultJson != null && !TextUtils.isEmpty(funcName)
                    && funcName.contains("notify_") && resultJson.opt("ret") != null
                    && ("0.0" == resultJson.opt("ret").toString() || "0" == resultJson.opt("ret").toString())
                ) {
                    val map = HashMap<String, String>()
                    val strings = funcName.split("notify_").toTypedArray()
                    map["event"] = strings[1]
                    // param stays an empty string when the result has no data key.
                    var param = ""
                    if (resultJson.opt("data") != null) {
                        param = resultJson.opt("data").toString()
                    }
                    map["param"] = param
                    Log.d(TAG, "send OnNotificationCallback callback to Unreal")
                    UnrealSendMessage("MiHoYoSDK", "OnNotificationCallback", toJsonObj(map).toString())
                }

            }
        }
    }

    /**
     * mCallback is registered with SDKConfig before TorviNor.init runs, so results reported from
     * then on go through mCallback.
     */
    override fun init(activity: Activity) {
        Log.d(TAG, "init")
        mCurrentActivity = activity
        SDKConfig.instance.init(activity, mCallback)
        TorviNor.init()
    }

    /**
     * Unlike the internal senders, this lets the caller choose both the target object and the
     * function name.
     */
    override fun sendMessage(gameObject: String, funcName: String, message: String) {
        UnrealSendMessage(gameObject, funcName, message)
    }

    override fun currentActivity(): Activity {
        return mCurrentActivity
    }

    /**
     * A key whose put fails is logged and skipped, so the returned object can have fewer keys than
     * the map.
     */
    private fun toJsonObj(map: Map<String, String>): JSONObject {
        val obj = JSONObject()
        for (key in map.keys) {
            try {
                obj.put(key, map[key])
            } catch (e: JSONException) {
                Log.d("toJsonObj", e.message ?: "")
            }
        }
        return obj
    }

    /**
     * Synchronous call. An empty funcName never reaches TorviNor and returns
     * {"ret":"-10","msg":"no such method "}. ret is a string here.
     */
    fun invokeReturn(funcName: String, params: String): String {
        Log.d(TAG, "invokeReturn: funcName:" + funcName + " params:" + params);
        return if (TextUtils.isEmpty(funcName)) {
            val map = HashMap<String, String>()
            map["ret"] = "-10"
            map["msg"] = "no such method $funcName"
            toJsonObj(map).toString()
        } else {
            // Runs on the caller's thread, unlike invoke, which posts to the main looper.
            TorviNor.invokeReturn(funcName, params)
        }
    }

    fun invoke(funcName: String, params: String, index: Int) {
        Log.d(TAG, "invoke: funcName:" + funcName + " params:" + params + " index:" + index);
        if (TextUtils.isEmpty(funcName)) {
            Log.d(TAG, "no such method $funcName")
            return
        }

        /**
         * 如果传进来的是 login_init ，那么需要判断
         */

        if ("login_init" == funcName) {
            // If the init result already arrived, it is sent now and the cache cleared. Either way
            // the flag makes mCallback forward later results on arrival. login_init is invoked in
            // both cases.
            if (!TextUtils.isEmpty(mInitCache)) {
                Log.d(TAG, "send init callback to Unreal")
                UnrealSendMessage("MiHoYoSDK", "OnInitResponse", mInitCache!!)
                mInitCache = null
            }
            mIsInit = true
            // Posted to the main looper, so TorviNor always runs on the main thread whatever
            // thread calls this.
            mMainHandler.post { TorviNor.invoke(funcName, params, index) }
            return
        }
        //有缓存的登录通知时直接返回
        if ("login_login" == funcName && !TextUtils.isEmpty(mLoginCache)) {
            // The cached notification itself gains an index field instead of being wrapped under
            // data as on the mCallbacks path. If the cache does not parse, it is kept and
            // login_login is invoked normally below.
            try {
                val jsonObject = JSONObject(mLoginCache!!)
                jsonObject.put("index", index)
                sendInvokeCallback(jsonObject.toString())
                mLoginCache = null
                return
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // Index -1 tracks no reply, so the result can reach Unreal only through the web, download
        // or notify_ branches of mCallback. Older indexes for the same funcName are dropped first:
        // invoke(f, p, 3) and then invoke(f, p, 4) leaves only {4: f}, so only the newest call
        // gets an indexed reply.
        if (index != -1) {
            val it = mCallbacks.iterator()
            while (it.hasNext()) {
                if (funcName == it.next().value) {
                    it.remove()
                }
            }
            mCallbacks[index] = funcName
        }
        // The index is stored before the post, so the entry is already in mCallbacks when TorviNor
        // runs the call.
        mMainHandler.post { TorviNor.invoke(funcName, params, index) }
    }

    /**
     * Carries both the indexed replies from mCallback and the cached login notification to Unreal.
     */
    private fun sendInvokeCallback(json: String) {
        Log.d(TAG, "send OnGetInvokeResponse callback to Unreal")
        UnrealSendMessage("MiHoYoSDK", "OnGetInvokeResponse", json)
    }

    /**
     * values holds the raw result string without parsing it.
     */
    private fun sendWebCallback(data: String) {
        Log.d(TAG, "send OnOtherNotifyCallback callback to Unreal")
        val json = JSONObject()
        try {
            json.putOpt("module", "web")
            json.putOpt("values", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        UnrealSendMessage("MiHoYoSDK", "OnOtherNotifyCallback", json.toString())
    }

    private fun sendDownloadCallback(funcName: String, result: String) {
        val json: JSONObject
        // Invalid JSON, a ret other than 0 or a name without "notify_" drops the download notification.
        try {
            json = JSONObject(result)
            if (funcName.contains("notify_") && json.opt("ret") != null
                && ("0.0" == json.opt("ret").toString()
                        || "0" == json.opt("ret").toString())
            ) {

                val strData = getDataObj(funcName, json)
                Log.d(TAG, "send OnDownloadNotificationCallback callback to Unreal :$strData")
                UnrealSendMessage("MiHoYoSDK", "OnDownloadNotificationCallback", strData)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Unlike the notify_ branch in mCallback, param keeps data as its parsed JSON value. Example:
     * download_notify_progress with {"ret":"0","data":{"p":50}} gives
     * {"event":"progress","param":{"p":50}}. The caller has already checked for notify_, so
     * strings[1] exists.
     */
    private fun getDataObj(funcName: String, jsonSource: JSONObject): String {
        val json = JSONObject()
        try {
            val strings = funcName.split("notify_").toTypedArray()
            json.putOpt("event", strings[1])
            json.putOpt(
                "param",
                if (jsonSource.opt("data") == null) "" else jsonSource.opt(
                    "data"
                )
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json.toString()
    }

    /**
     * Lifecycle forwarders. TorviNorActivity calls each one after the matching superclass method.
     */
    fun onStart() {
        TorviNor.onStart()
        Log.d(TAG, "onStart callback")
    }

    fun onResume() {
        TorviNor.onResume()
        Log.d(TAG, "onResume callback")
    }

    fun onRestart() {
        TorviNor.onRestart()
        Log.d(TAG, "onRestart callback")
    }

    fun onPause() {
        TorviNor.onPause()
        Log.d(TAG, "onPause callback")
    }

    fun onStop() {
        TorviNor.onStop()
        Log.d(TAG, "onStop callback")
    }

    /**
     * Only forwards the event; mCallbacks, both caches and mIsInit keep their values.
     */
    fun onDestroy() {
        TorviNor.onDestroy()
        Log.d(TAG, "onDestroy callback")
    }

    fun onNewIntent(intent: Intent?) {
        TorviNor.onNewIntent(intent)
        Log.d(TAG, "onNewIntent callback")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult callback")
    }

    fun onAttachedToWindow() {
        TorviNor.onAttachedToWindow()
        Log.d(TAG, "onAttachedToWindow callback")
    }

    fun onDetachedFromWindow() {
        TorviNor.onDetachedFromWindow()
        Log.d(TAG, "onDetachedFromWindow callback")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TorviNor.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult callback")
    }

    fun onSaveInstanceState(outState: Bundle) {
        TorviNor.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState callback")
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        TorviNor.onConfigurationChanged(newConfig)
        Log.d(TAG, "Configuration callback")
    }

    fun onBackPressed() {
        TorviNor.onBackPressed()
        Log.d(TAG, "onBackPressed callback")
    }

    companion object {
        val TAG: String = "ComboForUnreal"
    }
}
