/*
 * Buffers report events and uploads them in batches from one background looper thread. The
 * companion init checks the config and builds the instance. Its constructor starts the thread,
 * queues a message that creates the storage, and schedules the first periodic report. Calls to
 * report only post a save message, so storage access and uploads run in order on that thread. Each
 * report message takes a batch from storage, sends it as a JSON array, and reschedules itself
 * after config.timeInterval milliseconds.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.shenhe.monitor.Monitor
import org.json.JSONArray
import org.json.JSONObject

class ShenHe private constructor(private val context: Context, private val businessID: String, private val config: ShenHeConfig) {
    companion object {
        private const val TAG = "Shenhe"
        private const val THREAD_NAME = "Shenhe-Looper"
        private const val WHAT_INIT = 0
        private const val WHAT_SAVE = 1
        private const val WHAT_REPORT = 2
        /**
         * Returns null instead of an instance when reportUrl is empty, so callers must handle a
         * failed init.
         */
        fun init(context: Context, businessID: String, config: ShenHeConfig): ShenHe? {
            if (config.reportUrl.isEmpty()) {
                Log.e(TAG, "reportUrl not config, init failed")
                return null
            }
            return ShenHe(context, businessID, config)
        }
    }

    private val handlerCallback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                WHAT_INIT -> {
                    // Storage is built here on the looper thread. The constructor queues this
                    // message before any other, so it runs before any save or report message.
                    storage = ShenheStorage(context, businessID, config)
                }
                WHAT_SAVE -> {
                    // Messages whose obj is not a DBEvent are ignored.
                    if (msg.obj is DBEvent) {
                        storage?.saveData(msg.obj as DBEvent)
                    }
                }
                WHAT_REPORT -> {
                    try {
                        val readyDatas = storage?.queryData(config.reportSize)
                        log.i(TAG, "readyDatas size: ${readyDatas?.size}")
                        if (!readyDatas.isNullOrEmpty()) {
                            val reportJson = JSONArray()
                            readyDatas.forEach {
                                // Each stored content string must parse as a JSON object. A parse
                                // failure throws, lands in the catch below, and skips the whole
                                // batch.
                                reportJson.put(JSONObject(it.content))
                            }
                            RequestManager.getInstance().buildInternalCall(config.reportUrl, reportJson, ReportCallback(storage, readyDatas))
                        }
                    } catch (e: Exception) {
                        log.e(TAG, "handlerCallback WHAT_REPORT failed", e)
                        Monitor.getInstance().monitorException("shenhe_looper_exception", e)
                    }
                    // Rescheduling sits outside the try, so the periodic cycle keeps running even
                    // after a failed report.
                    handler?.sendMessageDelayed(Message.obtain(handler, WHAT_REPORT, null), config.timeInterval) // 周期上报
                }
            }
            return true
        }
    }

    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    private var storage: ShenheStorage? = null

    init {
        handlerThread = HandlerThread(THREAD_NAME).apply {
            start()
        }
        handler = Handler(handlerThread!!.looper, handlerCallback).run {
            sendEmptyMessage(WHAT_INIT)
            sendMessageDelayed(Message.obtain(handler, WHAT_REPORT, null), config.timeInterval) // 周期上报
            this
        }
        Monitor.getInstance().init(context, config.area)
    }

    /**
     * Returns at once. The event is tagged HIGH or NORMAL and saved later on the looper thread, in
     * the order the calls arrive.
     */
    fun report(content: String, isHighPriority: Boolean) {
        val priority = if (isHighPriority) {
            Priority.HIGH
        } else {
            Priority.NORMAL
        }
        handler?.apply {
            sendMessage(Message.obtain(this, WHAT_SAVE, DBEvent(content, priority)))
        }
    }
}
