package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Uploads stored rows every INTERVAL ms, BATCH at a time, on the looper it is built with. It stops
 * when the table is empty; AnalysisSDK starts it again on the next save.
 */
class TimerHandler(looper: Looper) : Handler(looper) {

    companion object {
        private const val UPLOAD = 1
        private const val INTERVAL = 10 * 1000L
        private const val BATCH = 50
    }

    @Volatile
    var isRunning: Boolean = false
        private set

    fun start() {
        isRunning = true
        if (!hasMessages(UPLOAD)) {
            sendEmptyMessageDelayed(UPLOAD, INTERVAL)
        }
    }

    override fun handleMessage(msg: Message) {
        if (msg.what != UPLOAD) {
            return
        }
        val rows = DbManagerV2.instance.queryOldest(BATCH)
        if (rows.isEmpty()) {
            isRunning = false
            return
        }
        // Until the base URL is set the rows stay stored and the next round tries again.
        val url = H.uploadUrl()
        if (url.isNotEmpty()) {
            upload(url, rows)
        }
        sendEmptyMessageDelayed(UPLOAD, INTERVAL)
    }

    /**
     * Posts the rows as a JSON array of records; they are deleted only when the reply has code 0.
     */
    private fun upload(url: String, rows: List<DbEntityV2>) {
        val context = AnalysisSDK.instance.context
        val body = GsonUtils.toString(rows.map { it.toMap(context) })
        // "" when the request fails or the server answers an error status.
        val result = OkhttpHelper.postSync(url, body, null)
        AnalysisLog.d("upload result: $result")
        if (result.isNullOrEmpty()) {
            return
        }
        try {
            if (JSONObject(result).getInt("code") == 0) {
                DbManagerV2.instance.delete(rows)
            }
        } catch (e: JSONException) {
            AnalysisLog.d("upload reply unreadable: $e")
        }
    }
}
