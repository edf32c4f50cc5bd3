/*
 * Queues trace writes on one background HandlerThread, so a caller only posts and never waits on
 * the database.
 */
package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import com.landaren.sdk.combo.tracer.db.TraceEventDao

/**
 * Writes trace events to TraceEventDao on its own thread, in the order they are recorded.
 */
internal object TracePersistenceWorker {
    private var handler: Handler? = null

    /**
     * The lock and the null check together mean two racing callers start a single thread; every
     * later call returns at once.
     */
    @Synchronized
    fun init() {
        if (handler != null) {
            return
        }
        val thread = HandlerThread("trace-persistence")
        thread.start()
        // A single looper runs posts in FIFO order, which keeps the inserts in recording order.
        handler = Handler(thread.looper)
    }

    /**
     * Dropped when init has not run.
     */
    fun recordEvent(event: String) {
        handler?.post { TraceEventDao.insertEvent(event) }
    }
}
