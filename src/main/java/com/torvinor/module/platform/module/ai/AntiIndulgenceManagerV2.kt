/*
 * Sends a periodic play-time report on its own background looper thread and applies the server's
 * reply. Each handled message posts account, device and role fields with a running seconds counter
 * to a ping endpoint synchronously, then takes the next interval and a banned flag from the reply.
 * init() must run first, because start(), restart() and stop() queue or drop reports only through
 * workHandler, which is null until then. start() resets the counter and reports at once, restart()
 * keeps the counter and waits one interval, and stop() drops the queued report.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.InvokeNotify
import org.json.JSONException
import org.json.JSONObject

/**
 * A single shared instance, reached through the companion's instance field and created when
 * AntiInduHolder is first loaded; the private constructor blocks any other.
 */
class AntiIndulgenceManagerV2 private constructor() {
    companion object {
        const val WORK_THREAD_NAME = "anti_indulgence_v2"
        /**
         * The only message code used here, so removeMessages and hasMessages with it find the
         * queued report.
         */
        const val WHAT = 0x1234
        val instance: AntiIndulgenceManagerV2 = AntiInduHolder.holder
    }

    object AntiInduHolder {
        val holder = AntiIndulgenceManagerV2()
    }

    private var workHandler: Handler? = null
    /**
     * Seconds between reports: 300 until a successful reply sets it, multiplied by 1000 for the
     * handler delay.
     */
    private var time = 5 * 60L

    @Volatile
    private var isStop = true

    @Volatile
    private var lastSendTime: Long = 0

    fun init() {
        val handlerThread = HandlerThread(WORK_THREAD_NAME)
        handlerThread.start()
        workHandler = Handler(handlerThread.looper, object : Handler.Callback {
            override fun handleMessage(msgObj: Message): Boolean {
                ComboLog.d("start report")
                // Example: start() sets this to 0 and time to 300, so the first report, sent at
                // once, carries 300; if that reply gives interval 120, the next report carries
                // 420.
                lastSendTime += time
                val role = hashMapOf<String, String>(
                        "region" to SDKData.getInstance().gameData.serverId,
                        "uid" to SDKData.getInstance().gameData.roleId
                )
                val params = hashMapOf<String, Any?>(
                        "app_id" to SDKInfo.envInfo.appId,
                        "channel_id" to SDKInfo.channelId,
                        "client_type" to SDKInfo.clientType,
                        "combo_token" to SDKData.getInstance().userData?.token,
                        "open_id" to SDKData.getInstance().userData?.openId,
                        "device_id" to SDKInfo.deviceId(),
                        "role" to role,
                        "time" to lastSendTime
                )
                // Blocks this worker thread until the request ends, so a queued report waits
                // behind it while the caller's thread is not held.
                val result = OkhttpHelper.postSync(
                        H.getBase() + "combo/guard/api/ping2",
                        params,
                        H.getHeader()
                )
                ComboLog.d("AntiIndulgence result：$result")
                // A reply that is not a JSON object throws JSONException and is only logged, and a
                // missing retcode reads as -1; in both cases time keeps its value and the
                // rescheduling below still runs.
                try {
                    val data = JSONObject(result)
                    val code = data.optInt("retcode", -1)
                    if (code == 0) {
                        val json = data.optJSONObject("data")
                        json?.let {
                            // 服务端下发的上报间隔，最小60秒
                            val interval: Int = json.optInt("interval")
                            // Example: interval 120 gives 120 seconds, while 45, 60 or a missing
                            // field (read as 0) gives 60.
                            time = (if (interval > 60) {
                                interval
                            } else {
                                60
                            }).toLong()
                            val banned = json.optBoolean("banned", false)
                            // A banned reply without a msg object only logs; nothing reaches the
                            // app.
                            if (banned) {
                                ComboLog.d("server request banned")
                                val jsonMsg = json.optJSONObject("msg")
                                if (jsonMsg != null) {
                                    InvokeNotify.notify("anti_addiction", jsonMsg.toString())
                                }
                            }
                            ComboLog.d("start report finish :$time")
                        }
                    }
                } catch (error: JSONException) {
                    ComboLog.d("ping api error", error)
                }
                // Every handled message schedules the next one, so reporting repeats until stop().
                // A stop() during the request leaves it unscheduled, and a start() or restart()
                // during it has already scheduled one.
                if (!isStop && workHandler?.hasMessages(WHAT) == false) {
                    workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
                }
                return true
            }

        })
    }

    fun restart() {
        // Same guards as start(): heartbeat must be on and both server and role ids set, or
        // nothing changes.
        if (SDKData.getInstance().userData == null || SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(
                        SDKData.getInstance().gameData.serverId,
                        SDKData.getInstance().gameData.roleId
                )
        ) {
            ComboLog.d("server id or role id is empty")
            return
        }
        // Unlike start(), lastSendTime and time are kept, so the counter continues and the next
        // report comes one current interval later.
        isStop = false
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
    }

    fun start() {
        if (SDKData.getInstance().userData == null || SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        if (StringUtils.isEmpty(
                        SDKData.getInstance().gameData.serverId,
                        SDKData.getInstance().gameData.roleId
                )
        ) {
            ComboLog.d("server id or role id is empty")
            return
        }
        lastSendTime = 0
        time = 5 * 60L
        isStop = false
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessage(WHAT)
    }

    fun stop() {
        // With no user data or heartbeat off this returns before touching isStop or the queued
        // report.
        if (SDKData.getInstance().userData == null || SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        isStop = true
        workHandler?.removeMessages(WHAT)
    }
}
