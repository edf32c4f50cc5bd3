/*
 * Keeps report events in two bounded in-memory queues, one per priority, backed by a database
 * through DBHelper. Construction prunes expired rows when configured to do so. It then loads up to
 * memoryCacheSize events of each priority from the database into the queues and sends the
 * per-priority row counts to Monitor. Every save goes to both a queue and the database. queryData
 * takes reporting batches from the queues only, fillWithStorage tops the queues up from the
 * database, and delData removes events from both. Those methods are synchronized on this instance.
 */
package com.landaren.astrolabe.shenhe

import android.content.Context
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.shenhe.monitor.Monitor
import com.landaren.astrolabe.utils.LimitQueue

class ShenheStorage(context: Context, businessID: String, private val config: ShenHeConfig): IStorage {

    companion object {
        private const val TAG = "ShenheStorage"
    }

    // 高、低优先级分开内存缓存
    private val highPriorityQueue: LimitQueue<DBEvent> = LimitQueue<DBEvent>(config.memoryCacheSize)
    private val normalPriorityQueue: LimitQueue<DBEvent> = LimitQueue<DBEvent>(config.memoryCacheSize)

    private var dbHelper: DBHelper = DBHelper(context, "mihoyo-shenhe", "shenhe_$businessID", null, 1).apply {
        init()
    }

    /**
     * Pruning runs before the queues are filled, so the initial load reads the database after
     * pruning.
     */
    init {
        if (config.expiredStrategy == ExpiredStrategy.EXPIRED) {
            dbHelper.expiredData(config.expiredTime)
        }
        firstFillQueue()
        reportDBData()
    }

    private fun firstFillQueue() {
        val highEvents = dbHelper.queryData(config.memoryCacheSize, Priority.HIGH)
        highEvents?.let {
            highPriorityQueue.addAll(highEvents.reversed())
        }
        val normalEvents = dbHelper.queryData(config.memoryCacheSize, Priority.NORMAL)
        normalEvents?.let {
            normalPriorityQueue.addAll(normalEvents.reversed())
        }
    }

    private fun reportDBData() {
        val highCount = dbHelper.getCount(Priority.HIGH)
        val normalCount = dbHelper.getCount(Priority.NORMAL)

        val extras = mapOf(
            "report_sdk_tag" to "shenhe_init",
            "high" to highCount.toString(),
            "normal" to normalCount.toString()
        )

        Monitor.getInstance().monitor(extras)
    }

    /**
     * 保存到内存和db
     */
    @Synchronized
    override fun saveData(event: DBEvent) {
        if (event.isHighPriority) {
            // Every event is also written to the database below, and that copy is what
            // construction and fillWithStorage read to refill the queues.
            highPriorityQueue.offer(event)
        } else {
            normalPriorityQueue.offer(event)
        }
        dbHelper.saveData(event)
    }

    /**
     * query memory data to report
     */
    @Synchronized
    override fun queryData(queryCount: Int, priority: Priority): List<DBEvent>? {
        // 内存有余，优先取高优内存，不够去取低优内存
        if (highPriorityQueue.size() <= 0) {
            // With no high-priority events, normal events are sent only as a full batch. Example:
            // queryCount 10 with 7 normal events returns null and waits.
            if (normalPriorityQueue.size() < queryCount) {
                log.i(TAG, "【queryData】skip : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}")
                return null
            }
            log.i(TAG, "【queryData】fill normal event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}")
            return normalPriorityQueue.fillData(queryCount)
        }
        if (highPriorityQueue.size() >= queryCount) {
            log.i(TAG, "【queryData】fill high event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}")
            return highPriorityQueue.fillData(queryCount)
        }
        log.i(TAG, "【queryData】fill mix event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}")
        // In the mixed case, high events are sent without waiting for a full batch, and normal
        // events make up the rest. Example: queryCount 10 with 3 high events asks the normal queue
        // for 10 - 3 = 7.
        val highData = highPriorityQueue.fillData(queryCount)
        val normalData = normalPriorityQueue.fillData(queryCount - highData.size)
        return highData + normalData
    }

    /**
     * 如果内存上报后，剩余数据小于定义，从数据库缓存中取出填充
     */
    @Synchronized
    fun fillWithStorage() {
        // The high queue is refilled only once it is empty, so needGetFromDB equals
        // memoryCacheSize, for example 30.
        highPriorityQueue.takeIf { highPriorityQueue.size() == 0 }?.run {
            val needGetFromDB = config.memoryCacheSize - size()
            if (needGetFromDB > 0) {
                dbHelper.queryData(needGetFromDB, Priority.HIGH)?.let { realGetFromDB ->
                    log.i(TAG, "【fillWithStorage】: highPriorityQueue currentSize: ${size()}: needGetFromDB: $needGetFromDB, realGetFromDB: ${realGetFromDB.size}")
                    addAll(realGetFromDB.reversed())
                }
            }
        }
        // The normal queue is refilled as soon as it holds fewer than reportSize events, so
        // queryData can form a full normal batch. Example: memoryCacheSize 30, reportSize 10 and 4
        // queued events request 26 rows.
        normalPriorityQueue.takeIf { normalPriorityQueue.size() < config.reportSize }?.run {
            log.i(TAG, "【fillWithStorage】:normalPriorityQueue current size is ${normalPriorityQueue.size()}, less then reportSize: ${config.reportSize}, try to get from db")
            val needGetFromDB = config.memoryCacheSize - size()
            if (needGetFromDB > 0) {
                dbHelper.queryData(needGetFromDB, Priority.NORMAL)?.let { realGetFromDB ->
                    log.i(TAG, "【fillWithStorage】: normalPriorityQueue currentSize: ${size()}: needGetFromDB: $needGetFromDB, realGetFromDB: ${realGetFromDB.size}")
                    addAll(realGetFromDB.reversed())
                }
            }
        }
    }

    /**
     * delete from memory queues and db
     */
    @Synchronized
    override fun delData(datas: List<DBEvent>) {
        // The batch is removed from both queues because, as the mixed case in queryData shows, it
        // may hold events of either priority.
        highPriorityQueue.delData(datas)
        normalPriorityQueue.delData(datas)
        dbHelper.delData(datas)
    }
}
