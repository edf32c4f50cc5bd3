/*
 * Collects log records into a local SQLite table and uploads them in batches from one background
 * HandlerThread. report() and alarm() turn data into a KibanaEntity and post a WHAT_SAVE message;
 * the worker saves it and caps the table at 1000 rows. start() posts the first WHAT_REPORT
 * message. Each report pass posts up to 20 rows to the Kibana endpoint, deletes them when retcode
 * is 0, and schedules the next pass 10 seconds later. init(context) must run before any message is
 * handled, because dbUtils is lateinit and only the worker thread uses it.
 */
package com.torvinor.support.base

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

class KibanaDataReport private constructor() {

    companion object {
        @JvmField
        val instance: KibanaDataReport = KibanaHolder.holder

        fun getInstance(): KibanaDataReport = instance

        const val DB_NAME = "mihoyo_kibana"
        const val DB_VERSION = 1

        /**
         * The most rows sent in one upload request.
         */
        const val BATCH_NUM_LIMIT = 20

        const val HTTP_PATH = "common/h5log/log/batch?topic=plat_explog_sdk"

        /**
         * Ten seconds, counted from the end of each report pass.
         */
        const val TIME_INTERVAL =1000L * 10

        const val THREAD_NAME = "kibana_report"

        const val WHAT_SAVE = 1

        const val WHAT_REPORT = 2
    }

    object KibanaHolder {
        val holder = KibanaDataReport()
    }

    lateinit var dbUtils: DbUtils

    lateinit var kibanaHandler: Handler

    private var isStart = false

    fun init(context: Context) {
        // Sets the top-level applicationContext declared in KibanaDataReportKt.
        applicationContext = context.applicationContext
        // The upgrade callback is empty, so a version change keeps the existing table as it is.
        dbUtils = DbUtils.create(context, DB_NAME, DB_VERSION) { db, oldVersion, newVersion ->

        }
    }

    /**
     * All three KIBANA_ getters read the same kibanaDomain. HTTP_PATH has no leading slash, so the
     * domain must end with one.
     */
    private val url: String
        get() = if (H.isDev()) {
            KIBANA_DEV + HTTP_PATH

        } else if (H.isOS()) {
            KIBANA_OS + HTTP_PATH
        }else {
            KIBANA_CHINA + HTTP_PATH
        }

    init {
        val handlerThread = HandlerThread(THREAD_NAME)
        handlerThread.start()
        // Messages run one at a time on the worker looper, so saves and uploads never overlap.
        kibanaHandler = Handler(handlerThread.looper, Handler.Callback { msg ->
            when (msg.what) {
                WHAT_SAVE -> {
                    (msg.obj as? KibanaEntity)?.let {
                        saveData(it)
                    }
                }
                WHAT_REPORT -> {
                    //如果有数据上报上次，如果成功，删除数据
                    if (hasData()) {
                        val dataList = ArrayList<Map<String, Any?>>()
                        val newestData = queryNewestData()
                        newestData?.forEach { kibanaEntity ->
                            kibanaEntity?.data?.let {
                                try {
                                    // An entry that yields null or throws JSONException is
                                    // skipped, but it is still deleted with the batch after a
                                    // successful upload.
                                    val maps = GsonUtils.toMaps(it)
                                    if (maps == null) {
                                        LogUtils.w("data is null")
                                        return@let
                                    }
                                    dataList.add(maps)
                                } catch (e: JSONException) {
                                    LogUtils.w("report find single data error", e)
                                }
                            }
                        }
                        // postSync blocks the worker thread, so queued saves wait until the
                        // request returns. The body is {"data": [record maps]}.
                        val result = OkhttpHelper.postSync(url, hashMapOf("data" to dataList), null)
                        try {
                            // optInt gives 0 when retcode is absent, so such a reply also deletes
                            // the batch.
                            val code = JSONObject(result).optInt("retcode")
                            if (code == 0) {
                                // Deletes exactly the rows queried above; rows saved during the
                                // request stay for a later pass.
                                delete(newestData)
                            }
                        } catch (e: JSONException) {
                            LogUtils.w("parse http result error", e)
                        }
                    }
                    //延迟发送上报数据的消息
                    kibanaHandler.sendMessageDelayed(Message.obtain(kibanaHandler, WHAT_REPORT, null), TIME_INTERVAL)
                }
            }
            // Returning true marks the message as handled.
            return@Callback true
        })
    }

    /**
     * 开启上报
     */
    fun start() {
        // Guards against a second WHAT_REPORT loop, which would double the upload rate.
        if (isStart) {
            return
        }
        isStart = true
        //转发数据到工作线程，启动上报流程
        Message.obtain(kibanaHandler, WHAT_REPORT, null).sendToTarget()
    }

    /**
     * 记录数据
     */
    fun report(data: Map<String, Any?>?) {
        val entity = KibanaEntity()
        // The map is serialised here on the caller's thread; only the database write happens on
        // the worker.
        entity.data = SingleDataEntity().toJson(data)
        kibanaHandler.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, entity))
    }

    /**
     * Records an alarm: the labels plus alarm_code and alarm_msg.
     */
    fun alarm(code: Int, msg: String, labels: Map<String, Any>) {
        // On a duplicate key the right-hand map wins. Example: labels with alarm_code 1 and code 5
        // give alarm_code 5.
        report(labels + mapOf("alarm_code" to code, "alarm_msg" to msg))
    }

    private fun hasData(): Boolean {
        synchronized(this) {
            try {
                // On a database error this returns false, so that pass skips the upload.
                return dbUtils.count(KibanaEntity::class.java) != 0L
            } catch (e: DbException) {
                LogUtils.w("has data exception", e)
            }
        }
        return false
    }

    private fun saveData(entity: KibanaEntity) {
        synchronized(this) {
            try {
                // Caps the table: at 1000 rows, the 300 oldest are deleted first, leaving 700 plus
                // the new entry.
                if (dbUtils.count(KibanaEntity::class.java) >= 1000L) {
                    val oldest = dbUtils.findAll(Selector.from(KibanaEntity::class.java).orderBy("id", false).limit(300))
                    dbUtils.deleteAll(oldest)
                }
                dbUtils.saveOrUpdate(entity)
            } catch (e: DbException) {
                LogUtils.w("save data exception", e)
            }

        }
    }

    private fun queryNewestData(): List<KibanaEntity>? {
        synchronized(this) {
            try {
                // The flag true here and false in saveData pick opposite ends of the id order, so
                // this takes the 20 newest rows first.
                return dbUtils.findAll(Selector.from(KibanaEntity::class.java).orderBy("id", true).limit(BATCH_NUM_LIMIT))
            } catch (e: DbException) {
                LogUtils.w("query newest data exception", e)
            }

            // Null leaves dataList empty, so the pass posts an empty batch.
            return null
        }
    }

    private fun delete(data: List<KibanaEntity>?) {
        synchronized(this) {
            try {
                dbUtils.deleteAll(data)
            } catch (e: DbException) {
                LogUtils.w("del data exception", e)
            }

        }
    }
}
