/*
 * Signs in through the login module on the Unity host, with the stub server's login settings
 * changed per test and cleared again in reset. The anti-addiction ping and the fatigue reminder
 * are watched from outside: pings through the ping2 requests the server recorded, the scheduled
 * next ping through the manager's private workHandler read by reflection, and the reminder through
 * the private mTask field and the count of Timer- threads. later moves the looper clock forward
 * and then waits briefly, so threads driven by it can run. The last test registers a UI plugin, so
 * the confirm screen reaches Unity as data, and Unity answers its button.
 */
package com.landaren.combo.account

import android.os.Handler
import android.os.Looper
import com.landaren.combo.UnityHostTest
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.module.fatigue.FatigueRemindSharedPreferences
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The login module's timers as the app goes to the background and back (anti-addiction ping, fatigue reminder),
 * and its confirm screen drawn by the engine (kept apart: an engine-drawn screen stays registered).
 */
class AccountLifecycleTest : UnityHostTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        // Setting each key to null undoes what a test changed, so these settings do not carry into
        // later tests.
        listOf("login.heartbeat", "login.ping.interval", "login.ping.limit", "login.fatigue.durations").forEach { StubServer.set(it, null) }
    }

    private fun signIn() {
        invoke("launch_enable_auto_test", "true", -1)
        invoke("login_init", "{}", 1)
        invoke("login_login", "{}", 2)
        // login_login answers from background work, hence awaitUntil instead of a single idle.
        assertTrue(awaitUntil { answer(2) != null })
    }

    /**
     * Notification messages carry JSON with event and param; this returns the params of one event,
     * in arrival order.
     */
    private fun events(event: String) = unity("OnNotificationCallback").map { JSONObject(it.split(" ", limit = 3)[2]) }
        .filter { it.getString("event") == event }.map { it.getString("param") }

    /**
     * Each ping body holds a time field; the list follows the order the server served them in.
     */
    private fun pings() = served("combo/guard/api/ping2").map { JSONObject(it.body).getLong("time") }

    /**
     * Reads the private handler by reflection; a pending WHAT message on it is the next scheduled
     * ping.
     */
    private fun worker() = AntiIndulgenceManagerV2::class.java.getDeclaredField("workHandler")
        .run { isAccessible = true; get(AntiIndulgenceManagerV2.instance) as Handler }

    /** Waits for these pings to be served and for the worker to schedule the next one after reading the answer. */
    private fun awaitPings(vararg times: Long) = awaitUntil {
        // Both must hold at once: the served times equal exactly these values, and the next ping
        // is already queued.
        pings() == times.toList() && worker().hasMessages(AntiIndulgenceManagerV2.WHAT)
    }

    /** Moves the clock on by [seconds], then gives the ping thread and the server a moment. */
    private fun later(seconds: Long) {
        // The clock moves first so due timers fire. The real sleep then lets the ping thread reach
        // the server before the looper is idled again.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)
        Thread.sleep(300)
        idle()
    }

    /**
     * get(null) reads a static field.
     */
    private fun fatigueTask() = FatigueRemindManager::class.java.getDeclaredField("mTask").run { isAccessible = true; get(null) }

    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this counts running
     * timers.
     */
    private fun timerThreads() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }

    @Test
    fun antiAddictionPingAndFatigueReminderFollowForegroundAndBackground() {
        // Heartbeat on, a ping every 120 s, a limit of 540 s, and the fatigue durations the server
        // hands out.
        StubServer.set("login.heartbeat", "true")
        StubServer.set("login.ping.interval", "120")
        StubServer.set("login.ping.limit", "540")
        StubServer.set("login.fatigue.durations", "60,120")
        signIn()
        invoke("login_enter_game", """{"server_id":"cn_gf01","role_id":"1001","role_level":"5"}""", 3)
        // The first ping goes at once and counts the first 300 s; the server asks for one every 120 s.
        assertTrue(awaitPings(300))
        // The ping carries the role_id given to enter_game as its uid.
        assertEquals("1001", JSONObject(served("ping2").single().body).getJSONObject("role").getString("uid"))
        assertNotNull(fatigueTask())
        // The thread count while the fatigue timer runs, compared again after the host resumes.
        val timers = timerThreads()

        host.pause().stop()
        later(600)
        // 600 s in the background add no ping, and the fatigue task is cleared.
        assertEquals(listOf(300L), pings())
        assertNull(fatigueTask())

        host.restart().resume()
        assertNotNull(fatigueTask())
        // The paused timer's thread has ended; only the resumed one runs.
        assertTrue(awaitUntil { timerThreads() == timers })
        // One 120 s step after resume brings the second ping at 420 (300 + 120); the next step
        // brings 540.
        later(120)
        assertTrue(awaitPings(300, 420))
        later(120)
        // 540 s reached: the server bans and the game is told why.
        assertTrue(awaitPings(300, 420, 540))
        assertTrue(awaitUntil { events("anti_addiction").isNotEmpty() })
        assertTrue(JSONObject(events("anti_addiction").single()).getString("content").contains("540"))

        // A minute's tick of the fatigue timer: 59 minutes played before, the hour is reached and the game is told.
        FatigueRemindSharedPreferences.saveTotalTime(app, 59)
        FatigueRemindSharedPreferences.saveLastResetTime(app, System.currentTimeMillis())
        FatigueRemindManager.fatigueCheck(app)
        assertTrue(awaitUntil { events("fatigue_reminder").isNotEmpty() })
        assertEquals("player100000001，你已连续游戏1小时，请注意休息", events("fatigue_reminder").single())

        // Logout stops both.
        invoke("login_logout_without_confirm", "{}", 4)
        assertNull(fatigueTask())
        // Logout stops the pings: 600 more seconds must add none.
        val sent = pings().size
        later(600)
        assertEquals(sent, pings().size)
    }

    /**
     * The ping route is wrapped so that the first ping blocks inside the server until the host has
     * gone to the background. The test then checks that reading that late answer does not schedule
     * another ping.
     */
    @Test
    fun backgroundDuringAPingStopsTheReports() {
        StubServer.set("login.heartbeat", "true")
        val path = "/combo/guard/api/ping2"
        val ping = StubServer.ROUTES.getValue(path)
        val held = CountDownLatch(1)
        val release = CountDownLatch(1)
        // held signals that the request arrived; release lets the original handler answer it.
        StubServer.route(path) { held.countDown(); release.await(); ping.handle(it) }
        try {
            signIn()
            invoke("login_enter_game", """{"server_id":"cn_gf01","role_id":"1001","role_level":"5"}""", 3)
            assertTrue(held.await(10, TimeUnit.SECONDS))
            host.pause().stop()
            release.countDown()
            // Runs on the worker once the ping's answer has been read.
            val answered = CountDownLatch(1)
            worker().post { answered.countDown() }
            assertTrue(answered.await(10, TimeUnit.SECONDS))
            // No WHAT message on the worker means no next ping was scheduled.
            assertFalse(worker().hasMessages(AntiIndulgenceManagerV2.WHAT))
        } finally {
            // Released again and the original route restored even if an assertion failed, so the
            // blocked server thread ends.
            release.countDown()
            StubServer.route(path, ping)
        }
    }

    @Test
    fun engineDrawnConfirmAnswersItsActionAndTheCall() {
        signIn()
        // With Common.Confirm registered, login_exit's confirm reaches Unity as OnShowUI element
        // data.
        invoke("ui_plugin_register", """{"event_name":"Common.Confirm"}""", 3)
        invoke("login_exit", "{}", 4)
        val shown = JSONObject(unity("OnShowUI").last().split(" ", limit = 3)[2]).getJSONArray("element_data")
        // The right button's action_index is read from the shown elements and sent back through
        // ui_plugin_do_action.
        val right = (0 until shown.length()).map { shown.getJSONObject(it) }.single { it.getString("id") == "Common.Confirm.RightButton" }
        invoke("ui_plugin_do_action", """{"event_name":"Common.Confirm","action_index":${right.getInt("action_index")}}""", 5)
        // Both the action call (index 5) and the pending exit call (index 4) answer ret 0.
        assertEquals(0, answer(5)!!.getInt("ret"))
        assertEquals(0, answer(4)!!.getInt("ret"))
    }
}
