/*
 * Runs download tasks through the download_* host calls against the stub server's download/file
 * route. It then reads back the OnDownloadNotificationCallback events, the files in a temporary
 * folder, the unfinished-task list and notification 3. Each test starts from the @Before settings:
 * three tasks at once, cellular allowed, notification off. @After clears the stub's delay. Tests
 * that pause or delete mid-run set download.delay_ms so the task is still going when that call
 * arrives.
 */
package com.torvinor.module.download

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast
import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import com.landaren.torvinor.TorviNorActivity
import com.torvinor.stub.DownloadRoutes
import com.torvinor.stub.StubServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The "download" jobs through the Unity host: download tasks and their events, the live notification, notices. */
class DownloadModuleTest : UnityHostTest() {
    @get:Rule
    val dir = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun settings() {
        invoke("download_set_max_concurrent_count", "3")
        invoke("download_allow_cellular_download", "true")
        invoke("download_allow_notification", "false")
    }

    /** Tasks left by a test are deleted, so they keep no later test's downloads from being over. */
    @After
    fun clean() {
        StubServer.set("download.delay_ms", null)
        // Every identifier listed as unfinished is collected and deleted in one call; with none
        // left an empty array is sent.
        val unfinished = unfinished()
        val left = (0 until unfinished.length()).map { unfinished.getJSONObject(it).getString("identifier") }
        invoke("download_delete_download_tasks", JSONArray(left).toString())
    }

    private fun file(id: String) = File(dir.root, "$id.bin")

    /**
     * The url asks the stub for size bytes under that name, while totalFileSize can differ from
     * size, as in the failure test's 3000 of 5000.
     */
    private fun task(id: String, size: Int, total: Int = size) = JSONObject()
        .put("url", "${StubServer.baseUrl()}download/file?name=$id&size=$size")
        .put("path", file(id).path).put("totalFileSize", total).put("identifier", id)

    private fun create(vararg tasks: JSONObject) =
        invoke("download_create_download_tasks", JSONArray(tasks.toList()).toString())

    private fun call(name: String, vararg ids: String) = invoke("download_$name", JSONArray(ids.toList()).toString())

    /**
     * Each message splits at its first two spaces, the third part being JSON with event and param;
     * only the param of the named event is kept.
     */
    private fun events(event: String) = unity("OnDownloadNotificationCallback")
        .map { JSONObject(it.split(" ", limit = 3)[2]) }
        .filter { it.getString("event") == event }.map { it.getJSONObject("param") }

    private fun states(id: String) =
        events("download_state_change").filter { it.getString("identifier") == id }.map { it.getString("state") }

    private fun over() = awaitUntil { events("download_over").isNotEmpty() }

    private fun unfinished() = JSONArray(ComboForUnity.invokeReturn("download_get_unfinished_download_tasks", ""))

    /**
     * The file must hold exactly what DownloadRoutes.bytes gives for that id and size.
     */
    private fun assertDownloaded(id: String, size: Int) = assertEquals(DownloadRoutes.bytes(id, size), file(id).readText())

    /**
     * Id 3 is the notification every live-status check here reads.
     */
    private fun live(): Notification? = notifications.getNotification(3)

    private fun text(n: Notification, key: String) = n.extras.getCharSequence(key).toString()

    /**
     * Infix `and` binds tighter than `!=`, so this tests the ongoing bit of the flags.
     */
    private fun ongoing(n: Notification) = n.flags and Notification.FLAG_ONGOING_EVENT != 0

    /**
     * Sums over every h5log batch request the data rows whose text holds the given type; one
     * request with two matching rows counts 2.
     */
    private fun kibana(type: String) = served("common/h5log/log/batch").sumOf { request ->
        val rows = JSONObject(request.body).getJSONArray("data")
        (0 until rows.length()).count { rows.get(it).toString().contains("\"type\":\"$type\"") }
    }

    @Test
    fun twoTasksLandAtTheirPathsWithProgressStateAndOverEvents() {
        // Both finish, so download_over comes once and lists both, and each URL was fetched only
        // once.
        create(task("a1", 3000), task("b1", 20000))
        assertTrue(over())
        assertDownloaded("a1", 3000)
        assertDownloaded("b1", 20000)
        assertEquals(listOf("waiting", "downloading", "finished"), states("a1"))
        // The last all-progress event is 100 once all tasks are done.
        assertEquals(100, events("download_all_progress").last().getInt("progress"))
        assertEquals(setOf("a1", "b1"), events("download_over").single().getJSONArray("finished").let { f -> (0 until f.length()).map { f.getString(it) }.toSet() })
        assertEquals(2, served("download/file").size)
        assertEquals(0, unfinished().length())
    }

    @Test
    fun maxConcurrentCountOneRunsTheTasksInTurn() {
        invoke("download_set_max_concurrent_count", "1")
        create(task("a2", 5000), task("b2", 5000))
        assertTrue(over())
        val order = events("download_state_change").map { it.getString("identifier") + " " + it.getString("state") }
        // With one slot, b2 starts downloading only after a2 finished.
        assertTrue(order.indexOf("a2 finished") < order.indexOf("b2 downloading"))
        assertDownloaded("b2", 5000)
    }

    @Test
    fun aPausedTaskIsListedUnfinishedUntilRestartedAndAFinishedOneIsNot() {
        invoke("download_set_max_concurrent_count", "1")
        // The 300 ms delay keeps a3 running while b3, waiting behind it, gets paused.
        StubServer.set("download.delay_ms", "300")
        create(task("a3", 1000), task("b3", 2000))
        call("pause_download_tasks", "b3")
        assertTrue(awaitUntil { "finished" in states("a3") })
        // Only the paused b3 is listed, and no over event comes while it stays paused.
        val listed = unfinished()
        assertEquals(1, listed.length())
        assertEquals("b3", listed.getJSONObject(0).getString("identifier"))
        assertEquals("paused", listed.getJSONObject(0).getString("state"))
        assertTrue(events("download_over").isEmpty())
        call("restart_download_tasks", "b3")
        assertTrue(over())
        assertDownloaded("b3", 2000)
        assertEquals(0, unfinished().length())
    }

    @Test
    fun aDeletedTaskStopsAndLeavesNothingWhileTheOtherFinishes() {
        StubServer.set("download.delay_ms", "300")
        create(task("a4", 1000), task("b4", 1000))
        // a4 is deleted mid-run: its states end at deleted, neither its file nor its .download
        // part is left, and the over event lists only b4.
        call("delete_download_tasks", "a4")
        assertTrue(over())
        assertEquals(listOf("waiting", "downloading", "deleted"), states("a4"))
        assertFalse(file("a4").exists() || File(file("a4").path + ".download").exists())
        assertEquals("[\"b4\"]", events("download_over").single().getJSONArray("finished").toString())
    }

    @Test
    fun pauseAllAndRestartAll() {
        StubServer.set("download.delay_ms", "300")
        create(task("a5", 1000), task("b5", 1000))
        invoke("download_pause_all_download_task")
        // Both tasks are listed as paused right after the call.
        assertEquals(listOf("paused", "paused"), (0 until 2).map { unfinished().getJSONObject(it).getString("state") })
        invoke("download_restart_all_download_task")
        assertTrue(over())
        assertDownloaded("a5", 1000)
        assertDownloaded("b5", 1000)
    }

    @Test
    fun aTaskGoesOnFromItsPart() {
        // A part file holding the first 1500 bytes makes the task resume: its single request asks
        // for bytes=1500- and the final file is whole.
        File(file("a6").path + ".download").writeText(DownloadRoutes.bytes("a6", 4000).substring(0, 1500))
        create(task("a6", 4000))
        assertTrue(over())
        assertEquals("bytes=1500-", served("download/file").single().header("Range"))
        assertDownloaded("a6", 4000)
    }

    @Test
    fun failedDownloadsAreReportedAndStayUnfinished() {
        // With no size parameter the stub answers HTTP 400; b7 sends 3000 bytes where 5000 are
        // expected. Both fail, both are listed as failed, and b7 leaves no file.
        val noSize = task("a7", 0).put("url", "${StubServer.baseUrl()}download/file?name=a7")
        create(noSize, task("b7", 3000, total = 5000))
        assertTrue(over())
        assertEquals("HTTP 400", events("download_state_change").last { it.getString("identifier") == "a7" }.getString("error"))
        assertEquals("got 3000 of 5000 bytes", events("download_state_change").last { it.getString("identifier") == "b7" }.getString("error"))
        assertEquals(2, events("download_over").single().getJSONArray("failed").length())
        assertEquals(listOf("failed", "failed"), (0 until 2).map { unfinished().getJSONObject(it).getString("state") })
        assertFalse(file("b7").exists())
    }

    @Test
    fun withoutCellularLeaveTasksWaitOnAMobileNetwork() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is made a connected mobile one, so with cellular off the task only
        // waits and nothing is fetched.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        invoke("download_allow_cellular_download", "false")
        create(task("a8", 1000))
        // The sleep and idle give the download manager time to act; the task must still only be
        // waiting.
        Thread.sleep(300)
        idle()
        assertEquals(listOf("waiting"), states("a8"))
        assertTrue(served("download/file").isEmpty())
        // Allowing cellular lets the waiting task go on to finish.
        invoke("download_allow_cellular_download", "true")
        assertTrue(over())
        assertDownloaded("a8", 1000)
    }

    @Test
    fun inTheBackgroundTheAllowedNotificationShowsTheSetContents() {
        invoke("download_allow_notification", "true")
        invoke("download_set_notification_download_content", """{"notification_title":"DL","notification_content":"getting"}""")
        invoke("download_set_notification_content", """{"notification_title":"Done","notification_content":"ready"}""")
        invoke("download_set_max_concurrent_count", "1")
        StubServer.set("download.delay_ms", "300")
        // The activity goes to the background, which is when the allowed notification is posted.
        host.pause().stop()
        create(task("a9", 3000), task("b9", 1000))
        call("pause_download_tasks", "b9")
        assertTrue(awaitUntil { "finished" in states("a9") })
        val downloading = live()!!
        assertEquals(listOf("DL", "getting"), listOf(text(downloading, Notification.EXTRA_TITLE), text(downloading, Notification.EXTRA_TEXT)))
        // a9's 3000 of both tasks' 4000 bytes is 75, shown while b9 stays paused.
        assertEquals(75, downloading.extras.getInt(Notification.EXTRA_PROGRESS))
        assertTrue(ongoing(downloading))
        // After the restart and finish the notification takes the finished texts and is no longer
        // ongoing.
        call("restart_download_tasks", "b9")
        assertTrue(over())
        val finished = live()!!
        assertEquals(listOf("Done", "ready"), listOf(text(finished, Notification.EXTRA_TITLE), text(finished, Notification.EXTRA_TEXT)))
        assertFalse(ongoing(finished))
    }

    @Test
    fun startLivePostsTheOngoingNotification() {
        invoke("download_start_live", """{"title":"Game","content":"Getting resources"}""")
        val n = live()!!
        assertEquals(listOf("Game", "Getting resources"), listOf(text(n, Notification.EXTRA_TITLE), text(n, Notification.EXTRA_TEXT)))
        assertTrue(ongoing(n))
        invoke("download_start_live", """{"title":"Game"}""")
        // With no content given, the module's own default text is shown.
        assertEquals("正在下载游戏资源", text(live()!!, Notification.EXTRA_TEXT))
    }

    @Test
    fun updateProgressUpdatesTheNotification() {
        invoke("download_update_progress", """{"title":"Game","content":"Getting","progress":40}""")
        invoke("download_update_progress", """{"title":"Game","content":"Got more","progress":60.5}""")
        // 60.5 shows as 60: the progress is cut to an int.
        assertEquals(60, live()!!.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals("Got more", text(live()!!, Notification.EXTRA_TEXT))
        assertTrue(ongoing(live()!!))
    }

    @Test
    fun stopLiveRemovesTheNotification() {
        invoke("download_start_live", """{"title":"Game","content":"Getting"}""")
        invoke("download_stop_live")
        assertNull(live())
    }

    /**
     * The only test here that starts the Kibana report loop (a test JVM runs it for one test only): start and stop
     * are reported each time, progress at most once a minute, counted afresh after a stop.
     */
    @Test
    fun liveCallsAreReportedAndProgressAtMostOnceAMinute() {
        invoke("all_set_env", "2")
        // The stop before the start is reported too, giving three stops with the last two; the
        // updates 40 and 60 give one progress report, and 10, after a stop, gives the second.
        invoke("download_stop_live")
        invoke("download_start_live", """{"title":"Game","content":"Getting"}""")
        invoke("download_update_progress", """{"title":"Game","content":"Getting","progress":40}""")
        invoke("download_update_progress", """{"title":"Game","content":"Getting","progress":60}""")
        invoke("download_stop_live")
        invoke("download_update_progress", """{"title":"Game","content":"Getting","progress":10}""")
        // The last stop's report comes after all the others.
        invoke("download_stop_live")
        assertTrue(awaitUntil(1000) { kibana("download_stop_live") == 3 })
        assertEquals(1, kibana("download_start_live"))
        assertEquals(2, kibana("download_update_progress"))
    }

    @Test
    fun startDownloadNoticeShowsALongToast() {
        invoke("download_show_start_download_notice", """{"content":"Download starts"}""")
        // The toast shows the content text, with a long duration.
        assertEquals("Download starts", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun downloadFinishNoticeOpensTheGame() {
        invoke("download_show_download_finish_notice", """{"title":"Game","content":"Ready"}""")
        val n = live()!!
        assertEquals("Ready", text(n, Notification.EXTRA_TEXT))
        assertFalse(ongoing(n))
        // The finish notice's pending intent opens TorviNorActivity.
        assertEquals(TorviNorActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun anActivityDestroyStopsTheLiveNotification() {
        invoke("download_start_live", """{"title":"Game","content":"Getting"}""")
        // Stopping alone keeps the live notification; only destroying the activity removes it.
        host.pause().stop()
        assertNotNull(live())
        host.destroy()
        assertNull(live())
    }

    @Test
    fun comingToTheForegroundCancelsTheNotification() {
        host.pause().stop()
        invoke("download_start_live", """{"title":"Game","content":"Getting"}""")
        assertNotNull(live())
        // Coming back to the foreground cancels the notification.
        host.restart().resume()
        assertNull(live())
    }
}
