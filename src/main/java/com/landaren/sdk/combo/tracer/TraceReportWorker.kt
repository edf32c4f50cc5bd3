/*
 * The upload cycle runs on its own HandlerThread. start() queues one delayed REPORT message; its
 * handling reads stored events, posts them, and calls start() again. Rows are deleted by count
 * from the oldest, so the queried batch must be the oldest rows and nothing else may delete rows
 * between the query and the delete.
 */
package com.landaren.sdk.combo.tracer

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.landaRen.support.http.OkhttpHelper
import com.landaren.sdk.combo.tracer.db.TraceEventDao
import com.torvinor.support.config.ConfigCenter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Uploads stored trace events, at most 100 a round, every 10 s while any are stored. The host is
 * the dataReportDomain setting of the current environment.
 */
internal object TraceReportWorker {
    private const val TAG = "ComboTracker"
    private const val REPORT = 1
    private const val UPLOAD_PATH = "sdk/trace/upload"

    private val handler: Handler

    /**
     * The thread starts the first time the object is touched, so start() needs no separate init
     * call.
     */
    init {
        val thread = HandlerThread("trace-report")
        thread.start()
        handler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                // Only REPORT is handled; any other message code is ignored.
                if (msg.what == REPORT) {
                    report()
                }
            }
        }
    }

    /**
     * Keeps at most one pending round.
     */
    fun start() {
        // Repeated calls still leave a single round 10 s away, not one round per call.
        if (!handler.hasMessages(REPORT)) {
            // 10 * 1000L ms is 10 s; the L suffix keeps the delay a Long.
            handler.sendEmptyMessageDelayed(REPORT, 10 * 1000L)
        }
    }

    /**
     * An empty table ends the cycle until start() runs again; otherwise the next round is queued
     * whatever the upload result.
     */
    private fun report() {
        // Runs on the report thread, so the query and the blocking upload stay off the caller's
        // thread.
        val events = TraceEventDao.queryCountEvents(100)
        if (events.isEmpty()) {
            return
        }
        // A config read that throws is treated as having no domain.
        val domain = try {
            ConfigCenter.currentConfig().dataReportDomain
        } catch (e: Exception) {
            ""
        }
        // With no domain, nothing is sent and nothing is deleted; the events wait for a later
        // round.
        if (!domain.isNullOrEmpty()) {
            // trimEnd avoids a double slash: a domain of "d/" or "d" both give
            // "d/sdk/trace/upload".
            upload(domain.trimEnd('/') + "/" + UPLOAD_PATH, events)
        }
        // Rescheduled whatever happened above, so stored events are tried again every 10 s.
        start()
    }

    /**
     * Posts the events as a JSON array; they are deleted only when the reply has code 0.
     */
    private fun upload(url: String, events: List<String>) {
        val body = JSONArray()
        for (event in events) {
            try {
                // An unparsable row is logged and left out of the body, but it still counts in
                // events.size, so a successful upload deletes it too.
                body.put(JSONObject(event))
            } catch (e: JSONException) {
                Log.w(TAG, "skip unreadable event", e)
            }
        }
        // "" when the request fails or the server answers an error status.
        val result = OkhttpHelper.postSync(url, body.toString(), null)
        // A null or empty reply keeps the events for the next round.
        if (result.isNullOrEmpty()) {
            return
        }
        try {
            // getInt throws JSONException when code is missing or cannot be read as an int; the
            // catch then keeps the events.
            if (JSONObject(result).getInt("code") == 0) {
                // Deletes by count from the oldest: a batch of 100 removes the 100 oldest rows,
                // which are the rows the query returned.
                TraceEventDao.deleteOldestEvents(events.size)
            }
        } catch (e: JSONException) {
            Log.w(TAG, "trace upload reply unreadable", e)
        }
    }
}
