/*
 * Runs the login_ jobs through a channel plug-in chosen by system properties before the app
 * starts. The tests check what the game is answered and what StubServer records. The companion
 * sets jar_name and channel_id once for the class and clears them afterwards, so other test
 * classes start on the default channel. The channel SDK's login-cancel and exit-result switches
 * are shared, so reset restores them after each test along with the login retcode.
 */
package com.landaren.combo.account

import com.landaren.combo.UnityHostTest
import com.torvinor.module.platform.CallbackManager
import com.torvinor.stub.StubServer
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.ConfirmActivity
import com.xiaomi.gamecenter.sdk.MiCommplatform
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The "login" jobs through the proxy channel: the runtime setting jar_name names the channel plug-in PluginImpl
 * (set before the app starts through the system property the settings code reads), on channel 11, so orders are
 * made on the server; the channel SDK is its stand-in.
 */
class ChannelProxyTest : UnityHostTest() {
    companion object {
        /**
         * Each entry becomes a property under combo.extensions., for example
         * combo.extensions.channel_id set to 11.
         */
        private val settings = mapOf("jar_name" to "com.torvinor.forXiaoMi.PluginImpl", "channel_id" to "11")

        @BeforeClass
        @JvmStatic
        fun chooseTheChannel() = settings.forEach { (key, value) -> System.setProperty("combo.extensions.$key", value) }

        @AfterClass
        @JvmStatic
        fun forgetTheChannel() = settings.keys.forEach { System.clearProperty("combo.extensions.$it") }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val pay = """{"amount":600,"product_id":"gems_60","currency":"CNY","product_name":"60 gems","price_tier":"Tier_1","order_id":"game-order-1"}"""

    @After
    fun reset() {
        StubServer.set("login.retcode", null)
        MiCommplatform.setLoginCancelForTest(false)
        MiCommplatform.setExitResultForTest(true)
    }

    /**
     * Does not wait for the login answer, so callers await index 2 themselves. Passing autoTest
     * false keeps the agreement step.
     */
    private fun signIn(autoTest: Boolean = true) {
        invoke("launch_enable_auto_test", "$autoTest", -1)
        invoke("login_init", "{}", 1)
        invoke("login_login", "{}", 2)
    }

    private fun awaitRet(index: Int): Int? {
        awaitUntil { answer(index) != null }
        return answer(index)?.getInt("ret")
    }

    /**
     * Counts the answers that arrived for one index, so a test can prove a job was answered
     * exactly once.
     */
    private fun answers(index: Int) = unity("OnGetInvokeResponse").count { JSONObject(it.split(" ", limit = 3)[2]).getInt("index") == index }

    private fun events(event: String) = unity("OnNotificationCallback").map { JSONObject(it.split(" ", limit = 3)[2]) }
        .filter { it.getString("event") == event }

    private fun text(key: String) = BaseInfo.instance.getString(key)

    @Test
    fun initAndLoginAnswerTheChannelAccountTheServerVerifiedOnceTheAgreementIsAccepted() {
        signIn(autoTest = false)
        assertEquals(0, answer(1)!!.getInt("ret"))
        val agreement = opened()
        // Login stays unanswered until the agreement is accepted.
        assertNull(answer(2))
        click(agreement, text("accept"))
        assertEquals(0, awaitRet(2))
        val data = answer(2)!!.getJSONObject("data")
        // open_id, the channel uid and channel 11 all come back, and the server received the
        // channel session for that uid.
        assertEquals(listOf("200000001", 11, "200000001"), listOf(data.getString("open_id"), data.getInt("channel_id"), data.getJSONObject("channel").getString("uid")))
        assertEquals(32, data.getString("combo_token").length)
        val sent = JSONObject(served("combo/granter/login/v2/login").single().body)
        assertEquals(11, sent.getInt("channel_id"))
        assertEquals("standin-session-200000001", JSONObject(sent.getString("data")).getString("session"))
    }

    @Test
    fun loginCancelledInTheChannelOrAtTheAgreementAnswersMinus102AndARefusedOneMinus101() {
        // Cancelled inside the channel SDK: the login answers -102 and no login request reaches
        // the server.
        MiCommplatform.setLoginCancelForTest(true)
        signIn()
        assertEquals(-102, awaitRet(2))
        assertTrue(served("login/v2/login").isEmpty())
        MiCommplatform.setLoginCancelForTest(false)

        invoke("launch_enable_auto_test", "false", -1)
        invoke("login_login", "{}", 3)
        click(opened(), text("refuse"))
        // Refusing the agreement opens ConfirmActivity, and choosing exit there answers -102.
        click(opened().also { assertEquals(ConfirmActivity::class.java, it.javaClass) }, text("exit"))
        assertEquals(-102, awaitRet(3))

        // A refused login answers -101 with the message login refused.
        StubServer.set("login.retcode", "-1")
        invoke("login_login", "{}", 4)
        assertEquals(-101, awaitRet(4))
        assertEquals("login refused", answer(4)!!.getString("msg"))
    }

    @Test
    fun logoutAsksFirstAndSwitchRoleAnswersWithoutAnsweringTheLogoutAgain() {
        signIn()
        assertEquals(0, awaitRet(2))
        invoke("login_logout", "{}", 3)
        click(opened(), text("combo_platform_cancel"))
        assertEquals(-105, answer(3)!!.getInt("ret"))
        invoke("login_logout", "{}", 4)
        click(opened(), text("combo_platform_ensure"))
        assertEquals(0, awaitRet(4))
        // A confirmed logout clears loginData.
        assertNull(AccountModule.loginData)

        invoke("login_switch_role", "{}", 5)
        assertEquals(0, awaitRet(5))
        // switch_role after the logout is answered once, and does not answer index 4 a second
        // time.
        assertEquals(listOf(1, 1), listOf(answers(4), answers(5)))
    }

    @Test
    fun exitAsksTheChannelWhichAnswersExitOrStay() {
        signIn()
        invoke("login_exit", "{}", 3)
        assertEquals(0, awaitRet(3))
        // The channel decides: true answers 0 and false answers -112, and no confirm screen is
        // started.
        MiCommplatform.setExitResultForTest(false)
        invoke("login_exit", "{}", 4)
        assertEquals(-112, awaitRet(4))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun payCreatesTheOrderOnTheServerThenTheChannelPaymentEndsUnpaid() {
        signIn()
        assertEquals(0, awaitRet(2))
        invoke("login_pay", pay, 3)
        // The channel ends the payment unpaid with -108, but the order already went to the server
        // with channel 11, the channel uid and the login's combo_token.
        assertEquals(-108, awaitRet(3))
        val sent = JSONObject(served("combo/cashier/cashier/createOrder").single().body)
        val who = sent.getJSONObject("who")
        assertEquals(listOf(11, "200000001", answer(2)!!.getJSONObject("data").getString("combo_token")),
            listOf(who.getInt("channel_id"), who.getString("account"), who.getString("token")))
    }

    @Test
    fun enterGameAnswersAndReportsTheRoleAndAnAccountSwitchLogsOut() {
        signIn()
        assertEquals(0, awaitRet(2))
        invoke("login_enter_game", """{"server_id":"cn_gf01","role_id":"1001","role_level":"5"}""", 3)
        assertEquals(0, answer(3)!!.getInt("ret"))
        assertTrue(awaitUntil { events("info_red_point").isNotEmpty() })
        assertEquals(1001, JSONObject(served("combo/red_dot/list").single().body).getInt("uid"))

        // Fires the channel's account-switch callback directly. The logout event and the cleared
        // loginData are checked after idle.
        CallbackManager.instance.notifyCallback!!.onAccountSwitch()
        idle()
        assertEquals(1, events("logout").size)
        assertNull(AccountModule.loginData)
    }
}
