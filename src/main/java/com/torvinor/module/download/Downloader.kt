/*
 * A task moves from waiting to downloading and then to finished or failed, and pause, restart,
 * delete and network changes move it between those states; stateChanged reports every move. Public
 * methods and the network callback change state under the object's lock and then call schedule,
 * which fills free slots from the oldest waiting task. Each run's worker thread takes the lock
 * only around each write and at its end. At every step it checks that its call is still the
 * task's, so a run that was cancelled or replaced stops without touching the task. end closes
 * every run, and then checkOver and schedule decide what comes next.
 */
package com.torvinor.module.download

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.download.constants.DownloadConst
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

/**
 * The game's download tasks. Each task {url, path, totalFileSize, identifier} is fetched over HTTP into
 * "<path>.download", which becomes path once complete; at most maxConcurrentCount run at once, the others wait
 * in creation order. A paused or failed task keeps its part and goes on from it (HTTP Range) when restarted.
 * The game hears of it through SDKConfig's callback under DownloadConst.NotifyFunction names: each state change,
 * the overall progress (once per whole percent), and download_over once no task waits, runs or is paused.
 * All state is guarded by this object's lock.
 */
internal object Downloader {
    /**
     * These strings are what the game sees as state, both in state_change events and in
     * unfinished(). DELETED is only ever reported: delete removes the task from the table before
     * setting it.
     */
    const val WAITING = "waiting"
    const val DOWNLOADING = "downloading"
    const val PAUSED = "paused"
    const val FINISHED = "finished"
    const val FAILED = "failed"
    const val DELETED = "deleted"

    /**
     * identifier is the key in tasks. A totalFileSize of 0 or less means the size is unknown,
     * which turns off both the Range cap in start and the length check at the end of a run.
     */
    class Task(val url: String, val path: String, val totalFileSize: Long, val identifier: String) {
        var state = WAITING
        /**
         * Bytes in the part for the current run. It is set to the part's length when a run starts,
         * reset to 0 on a 200 answer, and grows with each write.
         */
        var downloadedSize = 0L

        /** The request of the current run; a run whose call is no longer this one writes nothing more. */
        var call: Call? = null

        val part get() = File("$path.download")

        fun toJson(): JSONObject = JSONObject().put(DownloadConst.Key.URL, url).put(DownloadConst.Key.PATH, path)
            .put(DownloadConst.Key.SIZE, totalFileSize).put(DownloadConst.Key.IDENTIFIER, identifier)
            .put("state", state).put("downloadedSize", downloadedSize)
    }

    /**
     * Keyed by identifier. Insertion order is creation order, which is the order in which waiting
     * tasks start.
     */
    private val tasks = LinkedHashMap<String, Task>()
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The last overall percent sent. Starting at -1 means the first progress is always sent, and
     * checkOver resets it so the next batch starts fresh.
     */
    private var lastPercent = -1

    /**
     * Read by schedule. Lowering it stops no running task; new tasks start only once the count of
     * running ones falls below it.
     */
    var maxConcurrentCount = 3
    var allowCellular = true
    var allowNotification = false
    var downloadingTitle = ""
    /** Null until the game sets it: the text combo_download_downloading then. */
    var downloadingContent: String? = null
    var downloadingShowsProgress = true
    var finishTitle = ""
    var finishContent = ""

    init {
        // A new default network (e.g. back on Wi-Fi) may let waiting tasks run, or stop them on cellular.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This is registered once, when the object is first used. Below Android N there is no
            // callback, and only the isCellular check in each schedule call sees the network.
            connectivity().registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                // onAvailable arrives on a connectivity thread. networkChanged is synchronized, so
                // it waits for the lock like any public call.
                override fun onAvailable(network: Network) = networkChanged()
            })
        }
    }

    @Synchronized
    fun create(list: List<Task>) {
        // A task whose identifier is already known is left as it is.
        list.filter { !tasks.containsKey(it.identifier) }.forEach {
            tasks[it.identifier] = it
            stateChanged(it, null)
        }
        schedule()
    }

    @Synchronized
    fun pause(identifiers: Collection<String>) {
        identifiers.mapNotNull { tasks[it] }.filter { it.state == WAITING || it.state == DOWNLOADING }.forEach {
            // Cancelling the call and clearing task.call makes the worker's next check throw, so
            // the worker writes nothing more. The part file stays, to be resumed later.
            it.call?.cancel()
            it.call = null
            it.state = PAUSED
            stateChanged(it, null)
        }
        schedule()
    }

    @Synchronized
    fun restart(identifiers: Collection<String>) {
        // Back in waiting, the task resumes from its part file whenever schedule starts it.
        identifiers.mapNotNull { tasks[it] }.filter { it.state == PAUSED || it.state == FAILED }.forEach {
            it.state = WAITING
            stateChanged(it, null)
        }
        schedule()
    }

    @Synchronized
    fun delete(identifiers: Collection<String>) {
        // remove both looks up and drops each task, so unknown identifiers are skipped. Only the
        // part file is deleted; a finished file at path is left in place.
        identifiers.mapNotNull { tasks.remove(it) }.forEach {
            it.call?.cancel()
            it.call = null
            it.part.delete()
            it.state = DELETED
            stateChanged(it, null)
        }
        // Deleting the last unfinished task can leave only finished and failed ones, which ends
        // the batch.
        checkOver()
        schedule()
    }

    @Synchronized
    fun identifiers(): List<String> = tasks.keys.toList()

    @Synchronized
    fun unfinished(): JSONArray = JSONArray(tasks.values.filter { it.state != FINISHED }.map { it.toJson() })

    @Synchronized
    fun setMaxCount(count: Int) {
        if (count > 0) maxConcurrentCount = count
        schedule()
    }

    @Synchronized
    fun setCellular(allow: Boolean) {
        allowCellular = allow
        // This goes through networkChanged, so forbidding cellular while on cellular stops running
        // tasks at once, and allowing it lets schedule start waiting ones.
        networkChanged()
    }

    /** Without leave to use cellular data, running tasks go back to waiting while the network is cellular. */
    @Synchronized
    private fun networkChanged() {
        // For example, with three tasks running on cellular and allowCellular false, all three go
        // back to waiting and keep their parts. schedule then returns early, so none of them
        // restarts.
        if (!allowCellular && isCellular()) {
            tasks.values.filter { it.state == DOWNLOADING }.forEach {
                it.call?.cancel()
                it.call = null
                it.state = WAITING
                stateChanged(it, null)
            }
        }
        schedule()
    }

    private fun schedule() {
        if (!allowCellular && isCellular()) return
        // Each start adds one running task, so the loop stops when the slots are full or no task
        // waits. For example, with 3 slots, one running and four waiting, the two oldest waiting
        // tasks start.
        while (tasks.values.count { it.state == DOWNLOADING } < maxConcurrentCount) {
            start(tasks.values.firstOrNull { it.state == WAITING } ?: return)
        }
    }

    private fun start(task: Task) {
        // The part's length is the resume point, 0 when no part exists. For example, a 400-byte
        // part of a 1000-byte file asks for bytes=400-.
        val from = task.part.length()
        // A URL that Request.Builder cannot parse throws IllegalArgumentException. The task then
        // goes straight to failed through end, without a worker thread.
        val call = try {
            val request = Request.Builder().url(task.url)
            // A part as long as the file (or longer) is fetched whole again.
            if (from > 0 && (task.totalFileSize <= 0 || from < task.totalFileSize)) request.header("Range", "bytes=$from-")
            client.newCall(request.build())
        } catch (e: IllegalArgumentException) {
            task.state = DOWNLOADING
            return end(task, FAILED, e.message)
        }
        // task.call is set before the thread starts, so the worker's first check already matches.
        // The state_change event carries the resume size.
        task.call = call
        task.state = DOWNLOADING
        task.downloadedSize = from
        stateChanged(task, null)
        // Each run has its own thread, so the blocking execute and reads happen outside the lock.
        thread(name = "combo-download") { run(task, call) }
    }

    private fun run(task: Task, call: Call) {
        try {
            // A non-2xx answer becomes an IOException, and the task ends failed with its part
            // kept.
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                // 206 carries the rest of the part; a server that ignores Range sends the whole file (200).
                val append = response.code == 206
                // If the task was stopped before the answer came, check throws here and no file is
                // opened. A 200 answer truncates the part (append false) and the count starts
                // again from 0.
                val out = synchronized(this) {
                    check(task, call)
                    if (!append) task.downloadedSize = 0
                    task.part.parentFile?.mkdirs()
                    FileOutputStream(task.part, append)
                }
                out.use {
                    val input = response.body!!.byteStream()
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        // The lock is held per chunk of up to 8192 bytes, so pause or delete waits
                        // for at most one write. Checking before the write keeps a stopped run
                        // from writing to the part.
                        synchronized(this) {
                            check(task, call)
                            out.write(buffer, 0, n)
                            task.downloadedSize += n
                            progressChanged()
                        }
                    }
                }
            }
            synchronized(this) {
                check(task, call)
                // When the size is known the part must match it exactly. For example, 999 of 1000
                // bytes deletes the part and fails, so a restart fetches the file from byte 0.
                if (task.totalFileSize > 0 && task.downloadedSize != task.totalFileSize) {
                    task.part.delete()
                    throw IOException("got ${task.downloadedSize} of ${task.totalFileSize} bytes")
                }
                val file = File(task.path)
                // Any file already at path is removed before the part takes its name.
                file.delete()
                if (!task.part.renameTo(file)) throw IOException("cannot move the download to ${task.path}")
                end(task, FINISHED, null)
            }
        } catch (e: IOException) {
            synchronized(this) {
                // Only the current run can fail the task. A paused, deleted or re-queued run has a
                // different call, or none, so its "stopped" exception or the error from its
                // cancelled call is dropped here.
                if (task.call === call) end(task, FAILED, e.message ?: e.toString())
            }
        }
    }

    /** Stops a run that was paused, deleted or sent back to waiting meanwhile. */
    private fun check(task: Task, call: Call) {
        if (task.call !== call) throw IOException("stopped")
    }

    /**
     * Every run ends here, under the lock: the slot is freed and the game is told, then the batch
     * is checked and the next waiting task started.
     */
    private fun end(task: Task, state: String, error: String?) {
        task.call = null
        task.state = state
        stateChanged(task, error)
        checkOver()
        schedule()
    }

    /** Once no task waits, runs or is paused: download_over with the finished and failed ones; finished ones go. */
    private fun checkOver() {
        // An empty table sends nothing, so deleting every task gives no download_over. For
        // example, two finished tasks and one failed task are both listed; the two finished tasks
        // leave the table and the failed one stays for restart or delete.
        if (tasks.isEmpty() || tasks.values.any { it.state == WAITING || it.state == DOWNLOADING || it.state == PAUSED }) return
        val finished = tasks.values.filter { it.state == FINISHED }.map { it.identifier }
        val failed = tasks.values.filter { it.state == FAILED }.map { it.identifier }
        finished.forEach { tasks.remove(it) }
        lastPercent = -1
        notifyGame(DownloadConst.NotifyFunction.OVER, JSONObject().put("finished", JSONArray(finished)).put("failed", JSONArray(failed)))
        // The finish notice replaces the live one, since both use the same notification id.
        if (finished.isNotEmpty()) notice { showFinish(it, finishTitle, finishContent) }
    }

    private fun progressChanged() {
        // Every task still in the table counts, including finished and failed ones, since only
        // checkOver removes tasks. For example, 300 of 1000 bytes plus 1000 of 1000 bytes gives
        // 1300*100/2000 = 65. A total of 0 or less sends nothing.
        val total = tasks.values.sumOf { it.totalFileSize }
        if (total <= 0) return
        val downloaded = tasks.values.sumOf { it.downloadedSize }
        val percent = (downloaded * 100 / total).toInt()
        // Called per chunk, but an event goes out only when the whole percent differs from the
        // last one sent.
        if (percent == lastPercent) return
        lastPercent = percent
        notifyGame(DownloadConst.NotifyFunction.ALL_PROGRESS,
            JSONObject().put("downloadedSize", downloaded).put("totalFileSize", total).put("progress", percent))
        // NaN makes updateServiceProgress show no bar.
        val progress = if (downloadingShowsProgress) percent.toDouble() else Double.NaN
        notice {
            updateServiceProgress(it, downloadingTitle, downloadingContent ?: BaseInfo.instance.getString("combo_download_downloading"), progress)
        }
    }

    private fun stateChanged(task: Task, error: String?) {
        notifyGame(DownloadConst.NotifyFunction.STATE_CHANGE, JSONObject().put(DownloadConst.Key.IDENTIFIER, task.identifier)
            .put("state", task.state).put("downloadedSize", task.downloadedSize)
            .put(DownloadConst.Key.SIZE, task.totalFileSize).putOpt("error", error))
    }

    /** The event reaches the game from the main thread, as {ret:0, data} under its "notify_" name. */
    private fun notifyGame(name: String, data: JSONObject) {
        val result = JSONObject().put("ret", 0).put("msg", "").put("data", data).toString()
        // Callers hold the lock, often on a worker thread. Posting runs the game callback later on
        // the main thread, outside the lock.
        mainHandler.post { SDKConfig.instance.callback(name, result) }
    }

    /** The live notification is shown only when the game allows it and the app is in the background. */
    private fun notice(show: (Context) -> Unit) {
        if (!allowNotification) return
        mainHandler.post {
            // Foreground is checked when the posted block runs, not when the event happened.
            if (!DownloadHandler.instance.isAppForeground) show(ComboApplication.getContext())
        }
    }

    /**
     * With no active network, activeNetworkInfo is null, which counts as not cellular.
     */
    @Suppress("DEPRECATION")
    private fun isCellular() = connectivity().activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE

    private fun connectivity() =
        ComboApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
