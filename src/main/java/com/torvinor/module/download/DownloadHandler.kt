/*
 * Single shared handler behind the download module that turns raw parameter strings, mostly JSON,
 * into calls on Downloader, the notification helpers and toasts. Parse failures are caught and
 * logged, so a bad string never throws to the caller. It holds foreground state, set by the
 * module's lifecycle callbacks, and lastProgressTime, shared by updateProgress and stopLive to
 * limit progress reports to one per minute.
 */
package com.torvinor.module.download

import android.app.NotificationManager
import android.content.Context
import android.widget.Toast
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.download.constants.DownloadConst.Key
import com.torvinor.module.download.utils.kibanaReport
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class DownloadHandler private constructor() {

    companion object {
        /**
         * Every caller shares the one object built inside DownloadHandlerHolder through the
         * private constructor.
         */
        var instance = DownloadHandlerHolder.holder

        /** 默认1分钟上报一次进度 单位：ms */
        const val UPDATE_PROGRESS = 60000
    }

    /**
     * Time in ms of the last progress report; 0 means none yet or reset by stopLive, so the next
     * updateProgress reports at once.
     */
    private var lastProgressTime = 0L
    var enable = true

    var isAppForeground = true

    fun init() {

    }

    /** 回前台 */
    fun onAppForward() {
        isAppForeground = true
        try {
            val notificationManager =
                ComboApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Clears the notification with id 3 on each return to the foreground; a failure is
            // only logged.
            notificationManager.cancel(3)
        } catch (e: Exception) {
            ComboLog.e("cancel notification error", e)
        }
    }

    fun onAppBackground() {
        isAppForeground = false
    }


    /**
     * 创建下载任务
     */
    fun createDownloadTasks(params: String?) {
        try {
            val array = JSONArray(params)
            // getJSONObject throws on any element that is not an object, and the whole list is
            // built before Downloader.create, so [{...}, "x"] creates no task at all. Missing
            // fields become "" or a size of 0.
            Downloader.create((0 until array.length()).map { array.getJSONObject(it) }.map {
                Downloader.Task(it.optString(Key.URL), it.optString(Key.PATH), it.optLong(Key.SIZE), it.optString(Key.IDENTIFIER))
            })
        } catch (e: JSONException) {
            ComboLog.e("create download tasks error", e)
        }
    }

    /**
     * 暂停所有下载任务
     */
    fun pauseAllDownloadTask() {
        Downloader.pause(Downloader.identifiers())
    }

    /**
     * 开始所有有继续任务
     */
    fun restartAllDownloadTask() {
        Downloader.restart(Downloader.identifiers())
    }

    /**
     * 暂停某个下载任务
     */
    fun pauseDownloadTasks(params: String?) {
        Downloader.pause(identifiers(params))
    }

    /**
     * 继续下载某个任务
     */
    fun restartDownloadTasks(params: String?) {
        Downloader.restart(identifiers(params))
    }

    /**
     * 删除下载任务
     */
    fun deleteDownloadTasks(params: String?) {
        Downloader.delete(identifiers(params))
    }

    /** The identifiers in a JSON array of identifiers (or of tasks, each carrying its identifier). */
    private fun identifiers(params: String?): List<String> = try {
        val array = JSONArray(params)
        (0 until array.length()).map { array.optJSONObject(it)?.optString(Key.IDENTIFIER) ?: array.optString(it) }
    } catch (e: JSONException) {
        ComboLog.e("download identifiers error", e)
        emptyList()
    }

    /**
     * 获取没有下载完成的任务
     */
    fun getUnfinishedTasks(): String {
        return Downloader.unfinished().toString()
    }

    /**
     * 设置最大同时下载任务数量
     */
    fun setMaxConcurrentCount(params: String?) {
        // "3" -> 3; a count below 1 (or no number) leaves the count as it is.
        Downloader.setMaxCount(params.toIntSafely())
    }

    /**
     * 允许使用蜂窝流量下载
     */
    fun allowCellularDownload(params: String?) {
        // Like enable: "true" (any case) allows, anything else forbids.
        Downloader.setCellular(params.toBoolean())
    }

    /**
     * 允许通知栏显示，可能会对接通知栏
     */
    fun allowNotification(params: String?) {
        Downloader.allowNotification = params.toBoolean()
    }

    /**
     * 设置通知栏显示完成内容
     */
    fun setFinishNoticeContent(params: String?) {
        try {
            JSONObject(params).run {
                // Both texts are overwritten: a key absent from the object sets that text to ""
                // instead of keeping the previous value.
                Downloader.finishTitle = optString(Key.NOTIFICATION_TITLE)
                Downloader.finishContent = optString(Key.NOTIFICATION_CONTENT)
            }
        } catch (e: JSONException) {
            ComboLog.e("set finish notice content error", e)
        }
    }

    /**
     * 设置通知栏显示下载中内容
     */
    fun setDownloadingNoticeContent(params: String?) {
        try {
            JSONObject(params).run {
                Downloader.downloadingTitle = optString(Key.NOTIFICATION_TITLE)
                Downloader.downloadingContent = optString(Key.NOTIFICATION_CONTENT)
                // false hides the progress bar.
                Downloader.downloadingShowsProgress = optBoolean(Key.NOTIFICATION_PROGRESS, true)
            }
        } catch (e: JSONException) {
            ComboLog.e("set downloading notice content error", e)
        }
    }

    /**
     * 启动保活服务
     * 需要更新通知栏内容
     */
    fun startLive(params: String?) {
        // This default survives when params fails to parse as JSON or has no "content".
        var content = BaseInfo.instance.getString("combo_download_downloading")
        var title = ""
        try {
            JSONObject(params).let {
                title = it.optString("title")
                try {
                    // getString throws on a missing key, which keeps the default content, while
                    // title falls back to "" via optString.
                    content = it.getString("content")
                } catch (e: JSONException) {
                    ComboLog.d("start live params empty", e)
                }
            }
        } catch (e: JSONException) {
            ComboLog.d("start live params empty", e)
        }

        ComboApplication.getContext().run {
            // Runs even when params failed to parse, then with an empty title and the default
            // content.
            start(this, title, content)
            "download_start_live".kibanaReport()
        }
    }

    fun stopLive() {
        ComboApplication.getContext().run {
            stop(this)
            "download_stop_live".kibanaReport()
            // Reset so the first updateProgress of the next session reports immediately.
            lastProgressTime = 0L
        }
    }

    /**
     * 更新通知栏的进度
     */
    fun updateProgress(params: String?) {
        try {
            JSONObject(params).run {
                val title = optString("title")
                val content = optString("content")
                val progress = optDouble("progress")
                ComboApplication.getContext().run {
                    updateServiceProgress(this, title, content, progress)
                    // Only the report is throttled; the notification updates on every call. With a
                    // last report at 10000 ms, a call at 69999 skips it (59999 < 60000) and one at
                    // 70000 reports and stores 70000.
                    if (System.currentTimeMillis() - lastProgressTime >= UPDATE_PROGRESS) {
                        "download_update_progress".kibanaReport()
                        lastProgressTime = System.currentTimeMillis()
                    }
                }
            }
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    /**
     * 下载开始提示
     */
    fun showDownloadStartNotice(params: String?) {
        try {
            JSONObject(params).run {
                val content = optString("content")
                // Toast.makeText needs a thread with a Looper, such as the main thread; a missing
                // content shows an empty toast.
                Toast.makeText(ComboApplication.getContext(), content, Toast.LENGTH_LONG).show()
            }
        } catch (e: JSONException) {
            ComboLog.e("showDownloadStartNotice error", e)
        }
    }

    /**
     * 下载结束通知栏
     */
    fun showDownloadFinishNotice(params: String?) {
        try {
            JSONObject(params).run {
                val title = optString("title")
                val content = optString("content")
                ComboApplication.getContext().run {
                    showFinish(this, title, content)
                }
            }
        } catch (e: JSONException) {
            ComboLog.e("update progress error", e)
        }
    }

    private object DownloadHandlerHolder {
        val holder = DownloadHandler()
    }
}
