/*
 * Tests the push jobs through the Unity host. Before each test, login_init and login_enter_game
 * run with answer indexes 90 and 91. Each job is invoked with an index, and answer(index) reads
 * back JSON holding ret, msg and data. Alias jobs become requests to StubServer under
 * combo/postman/device. Tag jobs and local notifications go through the JPush client and the
 * Robolectric NotificationManager shadow. settings resets the server's retcode and alias type, and
 * the module's alias type, after each test, so later tests bind aliases as usual.
 */
package com.torvinor.module.push

import android.app.NotificationManager
import android.content.Context
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.landaren.combo.UnityHostTest
import com.landaren.combo.framework.ComboInternal
import com.landaren.torvinor.TorviNorActivity
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The "push" jobs through the Unity host, after login_init and enter_game (role 10001 on cn_gf01). */
class PushModuleTest : UnityHostTest() {
    /**
     * Getters, so every use reads the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Before
    fun enterGame() {
        invoke("login_init", "{}", 90)
        invoke("login_enter_game", """{"role_id":"10001","server_id":"cn_gf01"}""", 91)
    }

    @After
    fun settings() {
        StubServer.set("push.retcode", null)
        StubServer.set("login.push_alias_type", null)
        // pushInternal may return null, in which case the reset is skipped.
        ComboInternal.pushInternal()?.setAliasType("0")
    }

    /**
     * The awaitUntil result is ignored, so an answer that never arrives surfaces as a null failure
     * on the !!.
     */
    private fun awaitAnswer(index: Int) = awaitUntil { answer(index) != null }.let { answer(index)!! }

    /**
     * The data.tags array of an answer as a list, in array order.
     */
    private fun tags(answer: JSONObject) = answer.getJSONObject("data").getJSONArray("tags").let { a ->
        (0 until a.length()).map { a.getString(it) }
    }

    /** The param of the last [event] the game got on OnNotificationCallback. */
    private fun event(event: String) = unity("OnNotificationCallback").map { JSONObject(it.split(" ", limit = 3)[2]) }
        .last { it.getString("event") == event }.getString("param")

    /**
     * Advances the main looper clock, so scheduled notifications post without waiting in real
     * time.
     */
    private fun later(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun setAliasBindsTheRoleOnTheServer() {
        invoke("push_set_alias", "10001", 1)
        val answer = awaitAnswer(1)
        assertEquals(0, answer.getInt("ret"))
        assertEquals("10001", answer.getJSONObject("data").getString("alias"))
        // single fails unless exactly one setAlias request was made.
        val body = JSONObject(served("combo/postman/device/setAlias").single().body)
        // The device token sent is the JPush registration id.
        assertEquals(JPushInterface.getRegistrationID(app), body.getString("device_token"))
        assertEquals("cn_gf01", body.getString("region"))
    }

    @Test
    fun deleteAliasUnbindsIt() {
        invoke("push_set_alias", "10001", 1)
        awaitAnswer(1)
        invoke("push_delete_alias", "10001", 2)
        assertEquals(0, awaitAnswer(2).getInt("ret"))
        assertEquals(1, served("combo/postman/device/delAlias").size)
    }

    /** -201 when the server refuses: its setting, or an alias the device does not have. */
    @Test
    fun refusedAliasAnswersFailed() {
        // Alias 20002 was never set on this device, so the server refuses to delete it.
        invoke("push_delete_alias", "20002", 1)
        assertEquals(-201, awaitAnswer(1).getInt("ret"))
        // Retcode -1 makes the stub refuse; the answer still carries the alias that was asked for.
        StubServer.set("push.retcode", "-1")
        invoke("push_set_alias", "10001", 2)
        val answer = awaitAnswer(2)
        assertEquals(-201, answer.getInt("ret"))
        assertEquals("10001", answer.getJSONObject("data").getString("alias"))
    }

    /** push_alias_type 2 (getConfig): enter_game reports the role as alias to the server. */
    @Test
    fun enterGameReportsTheAliasWhenTheServerAsks() {
        StubServer.set("login.push_alias_type", "2")
        // Setting the environment reloads the client config, including push_alias_type.
        invoke("all_set_env_and_gamebiz", """{"env":"0","game_biz":"demo_cn"}""", 0)
        // Waits for alias type 2 to reach the module before entering, or no alias would be
        // reported.
        awaitUntil { (ComboInternal.pushInternal() as BasePushModuleImpl).aliasType == 2 }
        invoke("login_enter_game", """{"role_id":"30003","server_id":"cn_gf01"}""", 92)
        assertTrue(awaitUntil { served("setAlias").isNotEmpty() })
        assertEquals("30003", JSONObject(served("setAlias").single().body).getString("alias"))
    }

    @Test
    fun setTagsReplacesTheTags() {
        invoke("push_set_tags", """["a","b"]""", 1)
        // The second set replaces the first: both its answer and the device list hold only "c".
        invoke("push_set_tags", """["c"]""", 2)
        assertEquals(listOf("c"), tags(answer(2)!!))
        invoke("push_get_all_tags", "", 3)
        assertEquals(listOf("c"), tags(answer(3)!!))
    }

    @Test
    fun addTagsKeepsTheOthers() {
        invoke("push_set_tags", """["a"]""", 1)
        // "a" is already there and is not doubled, so the list is a, b.
        invoke("push_add_tags", """["b","a"]""", 2)
        assertEquals("add_tags success", answer(2)!!.getString("msg"))
        invoke("push_get_all_tags", "", 3)
        assertEquals(listOf("a", "b"), tags(answer(3)!!))
    }

    @Test
    fun deleteTagsDropsThoseOnly() {
        invoke("push_set_tags", """["a","b","c"]""", 1)
        invoke("push_delete_tags", """["b"]""", 2)
        // The delete answer lists the removed tags; a and c remain on the device.
        assertEquals(listOf("b"), tags(answer(2)!!))
        invoke("push_get_all_tags", "", 3)
        assertEquals(listOf("a", "c"), tags(answer(3)!!))
    }

    @Test
    fun cleanTagsDropsAll() {
        invoke("push_set_tags", """["a","b"]""", 1)
        invoke("push_clean_tags", "", 2)
        assertEquals("clear_tags success", answer(2)!!.getString("msg"))
        invoke("push_get_all_tags", "", 3)
        assertEquals(emptyList<String>(), tags(answer(3)!!))
    }

    @Test
    fun getAllTagsAnswersTheDeviceTags() {
        invoke("push_get_all_tags", "", 1)
        assertEquals(emptyList<String>(), tags(answer(1)!!))
        invoke("push_add_tags", """["vip"]""", 2)
        invoke("push_get_all_tags", "", 3)
        assertEquals("get_all_tags success", answer(3)!!.getString("msg"))
        assertEquals(listOf("vip"), tags(answer(3)!!))
    }

    @Test
    fun checkTagBindState() {
        invoke("push_set_tags", """["vip"]""", 1)
        invoke("push_check_tag_bind_state", "vip", 2)
        invoke("push_check_tag_bind_state", "free", 3)
        // A bound tag answers 0, an unbound one -201.
        assertEquals(0, answer(2)!!.getInt("ret"))
        assertEquals(-201, answer(3)!!.getInt("ret"))
    }

    /** A tag the push client refuses is a failure (-201), and the device keeps its tags. */
    @Test
    fun refusedTagsAnswerFailed() {
        invoke("push_set_tags", """["a"]""", 1)
        // The space in the tag makes the push client refuse it.
        invoke("push_add_tags", """["no spaces"]""", 2)
        assertEquals(-201, answer(2)!!.getInt("ret"))
        invoke("push_get_all_tags", "", 3)
        assertEquals(listOf("a"), tags(answer(3)!!))
    }

    private fun addNotification(id: Int, inSeconds: Long, ext: String = "stamina") {
        // The notification time is in epoch seconds: now / 1000 + 60 for a minute ahead. Index -1
        // is passed.
        val time = System.currentTimeMillis() / 1000 + inSeconds
        invoke("push_add_local_notification",
            """{"notification_id":$id,"time":$time,"title":"Stamina","content":"Full","ext":"$ext"}""", -1)
    }

    @Test
    fun addLocalNotificationPostsItAtItsTime() {
        addNotification(7, 60)
        assertNull(notifications.getNotification(7))
        // 61 seconds passes the scheduled time by one second.
        later(61_000)
        val posted = notifications.getNotification(7)
        assertEquals("Stamina", posted.extras.getString("android.title"))
        assertEquals("Full", posted.extras.getString("android.text"))
    }

    @Test
    fun removeLocalNotificationDropsWaitingAndPosted() {
        // Id 7 is due at once and posts, id 8 still waits; removing drops both kinds.
        addNotification(7, 0)
        addNotification(8, 60)
        invoke("push_remove_local_notification", "7", -1)
        invoke("push_remove_local_notification", "8", -1)
        later(61_000)
        assertEquals(0, notifications.size())
    }

    @Test
    fun clearLocalNotificationDropsAll() {
        addNotification(7, 0)
        addNotification(8, 60)
        invoke("push_clear_local_notification", "", -1)
        later(61_000)
        assertEquals(0, notifications.size())
    }

    /** Opening a local notification sends receive_local_push, even without ext, and starts the game. */
    @Test
    fun openedLocalNotificationReachesTheGame() {
        addNotification(7, 0, ext = "")
        // Sending the content intent acts as the user opening the notification.
        notifications.getNotification(7).contentIntent.send()
        idle()
        assertEquals("""{"title":"Stamina","content":"Full","ext":""}""", event("receive_local_push"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TorviNorActivity::class.java.name, started.component!!.className)
    }

    /** A notification the push service posted (no local_tag in its extras) is a remote push. */
    @Test
    fun openedRemoteNotificationReachesTheGame() {
        // Added straight through JPushInterface; the extras JSON holds the ext the game gets back
        // in receive_remote_push's param.
        JPushInterface.addLocalNotification(app, JPushLocalNotification().apply {
            notificationId = 9; title = "News"; content = "Update"; extras = """{"mihoyo_ext":"v2"}"""
        })
        idle()
        notifications.getNotification(9).contentIntent.send()
        idle()
        assertEquals("v2", JSONObject(event("receive_remote_push")).getString("ext"))
    }
}
