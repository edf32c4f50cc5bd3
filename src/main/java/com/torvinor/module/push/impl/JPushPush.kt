/*
 * Wraps the JPush SDK as a single push module that the combo bridge drives by function name. init
 * stores the application context and tries to overlay Huawei AGConnect config, then onGameInit
 * starts the SDK once and sets isInit. Every public operation runs through checkInit, so it only
 * logs until onGameInit has run. Alias calls go through reportAlias or serverDelAlias and turn
 * their Boolean result into a success or failure callback. Tag calls hand the current sequence to
 * JPush and store the caller's callback in tagQueue under that same number, so a later result can
 * be matched to it.
 */
package com.torvinor.module.push.impl

import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.BasePushModuleImpl
import com.torvinor.module.push.PushInvokeResult
import com.torvinor.module.push.PushUtils
import com.torvinor.openapi.ComboApplication
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.agconnect.config.LazyInputStream
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
internal object JPushPush : BasePushModuleImpl() {

    /**
     * Set only by onGameInit. checkInit reads it to decide whether any SDK call may run.
     */
    var isInit: Boolean = false

    /**
     * Stays null until init(Application) runs, so init has to come before onGameInit, because the
     * SDK setup passes this context along.
     */
    private var context: Context? = null

    // Pending tag operation callbacks, keyed by the JPush request sequence
    val tagQueue = ConcurrentHashMap<Int, IInvokeCallback>()

    /**
     * Shared request counter. A tag call sends the current value and then stores its callback
     * under that value with a post-increment. For example, at 5, setTags sends 5, stores
     * tagQueue[5] and leaves the counter at 6.
     */
    @Volatile
    var sequence = 0

    override fun onGameInit() {
        // The guard makes repeat calls do nothing. Wake-up and LBS are turned off, then the SDK
        // starts and the app badge is reset to 0.
        if (!isInit) {
            JCoreInterface.setWakeEnable(context, false)
            // 设置推送debug模式
            JPushInterface.setDebugMode(false)

            JPushInterface.setLbsEnable(context, false)
            JPushInterface.init(context)
            JPushInterface.setBadgeNumber(context, 0)
            isInit = true
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        checkInit {
            // Three alias modes come from aliasType: do nothing, let the client set the role id
            // through JPush, or send the registration id to the server.
            when (aliasType) {
                NOT_AUTO_SEND_ALIAS -> {
                    ComboLog.i("need not auto set alias on enter game")
                }
                CLIENT_AUTO_SEND_ALIAS -> {
                    // This uses up a sequence number without putting anything in tagQueue, so no
                    // callback is waiting for that request.
                    JPushInterface.setAlias(context, sequence++, PushUtils.getRoleId())
                    ComboLog.i("auto set alias by client")
                }
                SERVER_AUTO_SEND_ALIAS -> {
                    ComboLog.i("auto set alias by server")
                    // The Boolean result is dropped by the empty lambda. The registration id is
                    // read through ComboApplication's context, not the stored one.
                    reportAlias(JPushInterface.getRegistrationID(ComboApplication.getContext())) {}
                }
            }
        }
    }

    override fun onGameExit() {
    }

    override fun setLanguage(lang: String) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun init(context: Application) {
        this.context = context

        try {
            // The overlay reads agconnect-services.json from the assets lazily. A missing asset is
            // logged and yields a null stream.
            AGConnectServicesConfig.fromContext(context).overlayWith(object : LazyInputStream(context) {
                public override fun get(context: Context): InputStream? {
                    return try {
                        context.assets.open("agconnect-services.json")
                    } catch (e: IOException) {
                        ComboLog.i("huawei assets not exist")
                        null
                    }
                }
            })
        } catch (e: Throwable) {
            ComboLog.i("huawei jar not exist")
        }
    }

    fun setAlias(params: String?, callback: IInvokeCallback) {
        checkInit {
            // The registration id and the raw params are sent together. Both outcomes echo the
            // alias back to the caller.
            reportAlias(JPushInterface.getRegistrationID(context), params) {
                if (it) {
                    callback.callbackSuccess("set_alias success", "alias" to params)
                } else {
                    callback.callback(PushInvokeResult.FAILED, "设置alias失败", "alias" to params)
                }
            }
        }
    }

    fun deleteAlias(params: String?, callback: IInvokeCallback) {
        checkInit {
            serverDelAlias(JPushInterface.getRegistrationID(context), params) {
                if (it) {
                    callback.callbackSuccess("delete_alias success", "alias" to params)
                } else {
                    callback.callback(PushInvokeResult.FAILED, "删除alias失败", "alias" to params)
                }
            }
        }
    }

    fun setTags(params: String?, callback: IInvokeCallback) {
        checkInit {
            // The request is sent first with the current value, and the next line stores the
            // callback under that same value before incrementing it.
            JPushInterface.setTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = callback
        }
    }

    fun addTags(params: String?, callback: IInvokeCallback) {
        checkInit {
            JPushInterface.addTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = callback
        }
    }

    fun deleteTags(params: String?, callback: IInvokeCallback) {
        checkInit {
            JPushInterface.deleteTags(context, sequence, parseTags(params))
            tagQueue[sequence++] = callback
        }
    }

    fun clearTags(params: String?, callback: IInvokeCallback) {
        checkInit {
            // params is ignored here, and all tags are cleaned.
            JPushInterface.cleanTags(context, sequence)
            tagQueue[sequence++] = callback
        }
    }

    fun getAllTags(params: String?, callback: IInvokeCallback) {
        checkInit {
            JPushInterface.getAllTags(context, sequence)
            tagQueue[sequence++] = callback
        }
    }

    fun checkTagBindStatus(params: String?, callback: IInvokeCallback) {
        checkInit {
            // params is passed as one raw tag, not parsed as a JSON array.
            JPushInterface.checkTagBindState(context, sequence, params)
            tagQueue[sequence++] = callback
        }
    }

    fun addLocalNotification(params: String?) {
        checkInit {
            val map = json2Map(params)
            // Both keys must be present, or the call only logs a warning and adds no notification.
            if (map.keys.contains("notification_id") && map.keys.contains("time")){
                val ln = JPushLocalNotification()
                // Every local notification uses builder id 1.
                ln.builderId = 1L
                ln.content = "${map["content"] ?: ""}"
                ln.title = "${map["title"] ?: ""}"
                // Missing content or title keys give "". A time of 60 seconds becomes 60000 ms
                // below.
                ln.notificationId = getLongSaft("${map["notification_id"]}")
                // broadcast time is given in seconds
                ln.broadcastTime = getLongSaft("${map["time"]}") * 1000
                // local_tag marks every local notification, with or without ext (a missing ext
                // key gives ""), so opening it reports a local push.
                val jsonObject = JSONObject()
                jsonObject.put("mihoyo_ext", "${map["ext"] ?: ""}")
                jsonObject.put("local_tag", true)
                ln.extras = jsonObject.toString()
                JPushInterface.addLocalNotification(context, ln)
            }else{
                ComboLog.w("notification id is null or time is null" )
            }
        }
    }

    fun removeLocalNotification(params: String?) {
        checkInit {
            if (TextUtils.isEmpty(params)){
                ComboLog.w("remove local notification,but the params is null" )
            }else{
                // The whole params string is read as the notification id.
                JPushInterface.removeLocalNotification(context, getLongSaft(params))
            }
        }
    }

    fun clearLocalNotification(params: String?) {
        checkInit {
            // params is ignored, and every local notification is cleared.
            JPushInterface.clearLocalNotifications(context)
        }
    }

    internal object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null params becomes an empty string before it reaches any handler.
            val paramsStr = params.orEmpty()
            when (functionName) {
                "set_alias" -> setAlias(paramsStr, DefaultInvokeCallback(index, "set_alias"))
                "delete_alias" -> deleteAlias(paramsStr, DefaultInvokeCallback(index, "delete_alias"))
                "set_tags" -> setTags(paramsStr, DefaultInvokeCallback(index, "set_tags"))
                "add_tags" -> addTags(paramsStr, DefaultInvokeCallback(index, "add_tags"))
                "delete_tags" -> deleteTags(paramsStr, DefaultInvokeCallback(index, "delete_tags"))
                "clean_tags" -> clearTags(paramsStr, DefaultInvokeCallback(index, "clean_tags"))
                "get_all_tags" -> getAllTags(paramsStr, DefaultInvokeCallback(index, "get_all_tags"))
                "check_tag_bind_state" -> checkTagBindStatus(paramsStr, DefaultInvokeCallback(index, "check_tag_bind_state"))
                "add_local_notification" -> addLocalNotification(paramsStr)
                "remove_local_notification" -> removeLocalNotification(paramsStr)
                "clear_local_notification" -> clearLocalNotification(paramsStr)
                else -> if (index >= 0) {
                    // Unknown names get ret -10 through a callback with an empty name. When the
                    // index is negative, no callback is sent.
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            // This returns the same -10 error JSON for every function name, with ret written as a
            // string.
            return """{"ret":"-10","msg":"no such method: $functionName found in ${javaClass.name}"}"""
        }
    }

    /**
     * Reads a JSON array string into an insertion-ordered set, so ["a","b","a"] becomes {a, b}.
     * Input that fails to parse is logged and gives whatever was collected before the error, which
     * is empty when the array itself cannot be built.
     */
    fun parseTags(params: String?): MutableSet<String> {
        val tags = linkedSetOf<String>()
        try {
            val jsonArray = JSONArray(params)
            val len = jsonArray.length()
            for (i in 0 until len) {
                tags.add(jsonArray.optString(i))
            }
        } catch (e: JSONException) {
            ComboLog.w(e)
        }
        return tags
    }

    private fun checkInit(callback: () -> Unit) {
        // When not initialised, the block is dropped, so the caller's IInvokeCallback is never
        // called back.
        if (!isInit) {
            ComboLog.d("game not init | can not use jpush service")
        } else {
            callback()
        }
    }
}
