/*
 * Drives the login_ jobs of the Unity host and checks both the answers the game gets and the
 * requests StubServer records. Each test calls invoke with a job name, a JSON argument and an
 * index, then reads the answer stored for that index. When the answer comes back later, the test
 * waits first with awaitUntil. launch_enable_auto_test must be sent before login_init and
 * login_login whenever the agreement screen is to be skipped. StubServer keys, the SDK proxy's pay
 * result and its auto-login token are shared across tests, so reset clears them after each one.
 */
package com.landaren.combo.account

import android.app.Activity
import android.app.Dialog
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import com.torvinor.stub.StubServer
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.ConfirmActivity
import com.torvinor.support.base.info.SDKInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The "login" jobs through the Unity host, with the account SDK stand-in and the stand-in server. */
class AccountModuleTest : UnityHostTest() {
    /**
     * A getter, not a stored value, so every use reads the application of the Robolectric
     * environment that is current at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One payment request shared by the pay tests: amount 600 and product gems_60 on Tier_1. A
     * paid answer echoes back its game order id, game-order-1.
     */
    private val pay = """{"amount":600,"product_id":"gems_60","currency":"CNY","product_name":"60 gems","price_tier":"Tier_1","order_id":"game-order-1"}"""

    @After
    fun reset() {
        // Sets each key the tests use back to null, so a refused login, a refused order or the QR
        // switch does not carry into the next test.
        listOf("login.retcode", "login.message", "login.order.retcode", "login.qr_enabled").forEach { StubServer.set(it, null) }
        // The proxy pays nothing again and keeps no auto-login token or uid, so the next test
        // starts unpaid and signed out.
        MiHoYoSDKProxy.setPayResultForTest(false)
        MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(null, null, null)
    }

    /** The game signs in (init 1, login 2); the agreement is skipped, as in an automated test. */
    private fun signIn() {
        // Sent before init and login so that login skips the agreement step; its index -1 is never
        // read back.
        invoke("launch_enable_auto_test", "true", -1)
        invoke("login_init", "{}", 1)
        invoke("login_login", "{}", 2)
        // Login answers asynchronously, so this waits until index 2 has an answer and fails the
        // calling test if it never arrives.
        assertTrue(awaitUntil { answer(2) != null })
    }

    /**
     * Null while nothing has arrived for the index, so an assertEquals against a code also catches
     * a missing answer.
     */
    private fun ret(index: Int) = answer(index)?.getInt("ret")

    /**
     * The result of the wait is ignored. On timeout the caller gets null from ret, and its own
     * assertEquals fails.
     */
    private fun awaitRet(index: Int): Int? {
        awaitUntil { answer(index) != null }
        return ret(index)
    }

    /**
     * Synchronous: invokeReturn hands back a String at once. The login_ prefix is added here, so
     * returned("get_account_name") calls login_get_account_name with an empty JSON object.
     */
    private fun returned(name: String) = ComboForUnity.invokeReturn("login_$name", "{}")

    /**
     * Button and message matches go through BaseInfo's strings by key, so they follow whatever
     * texts BaseInfo loads.
     */
    private fun text(key: String) = BaseInfo.instance.getString(key)

    /**
     * Each OnNotificationCallback message is split into at most three space-separated parts and
     * the third is parsed as JSON; the limit keeps spaces inside the JSON intact. Only the param
     * strings of the named event are kept, in arrival order.
     */
    private fun events(event: String) = unity("OnNotificationCallback").map { JSONObject(it.split(" ", limit = 3)[2]) }
        .filter { it.getString("event") == event }.map { it.getString("param") }

    /** The confirm screen the SDK started, opened as Android would. */
    private fun confirmScreen(): Activity {
        // nextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next started screen. The assertion fails the test if that screen is not ConfirmActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmActivity::class.java.name, intent.component!!.className)
        // setup runs the activity through create, start and resume, so its views exist for texts
        // and click.
        return Robolectric.buildActivity(ConfirmActivity::class.java, intent).setup().get()
    }

    /**
     * The latest dialog Robolectric saw; the assertion fails the test if that dialog is no longer
     * showing.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /**
     * Writes the static channelId field of SDKInfo by reflection; the null receiver of setInt
     * works only because the field is static. A test that changes it must set channel 1 back in a
     * finally block.
     */
    private fun channel(id: Int) = SDKInfo::class.java.getDeclaredField("channelId").run { isAccessible = true; setInt(null, id) }

    @Test
    fun initAndLoginAnswerTheAccountTheServerVerified() {
        signIn()
        // Index 1 holds the init answer and index 2 the login answer.
        assertEquals(0, ret(1))
        val login = answer(2)!!
        assertEquals(0, login.getInt("ret"))
        val data = login.getJSONObject("data")
        assertEquals("100000001", data.getString("open_id"))
        // Only the length of combo_token is checked, 32 characters, not its value.
        assertEquals(32, data.getString("combo_token").length)
        assertEquals(1, data.getInt("account_type"))
        assertFalse(data.getBoolean("guest"))
        assertEquals("standin-token-100000001", data.getJSONObject("channel").getString("token"))
        // single() fails unless exactly one login request reached the server. Its data field is a
        // JSON string in its own right and is parsed a second time.
        val sent = JSONObject(served("combo/granter/login/v2/login").single().body)
        assertEquals("100000001", JSONObject(sent.getString("data")).getString("uid"))
        assertEquals(1, sent.getInt("app_id"))
    }

    @Test
    fun loginRefusedByTheServerAnswersMinus101AndSaysWhy() {
        invoke("launch_enable_auto_test", "true", -1)
        invoke("login_init", "{}", 1)
        // Retcode -108 with a message: the login answers -101 and the server's message appears in
        // a dialog.
        StubServer.set("login.retcode", "-108")
        StubServer.set("login.message", "this device is blocked")
        invoke("login_login", "{}", 2)
        assertEquals(-101, awaitRet(2))
        assertTrue(texts(dialog().window!!.decorView).contains("this device is blocked"))
        // The account SDK's sign-in is undone.
        assertEquals("", returned("get_account_name"))

        // Retcode -1 with no message: the answer is still -101, and a toast shows login refused
        // instead.
        StubServer.set("login.retcode", "-1")
        StubServer.set("login.message", null)
        invoke("login_login", "{}", 3)
        assertEquals(-101, awaitRet(3))
        assertTrue(awaitUntil { ShadowToast.getTextOfLatestToast() == "login refused" })
    }

    @Test
    fun refusingTheAgreementAfterLoginAnswersMinus102() {
        // false keeps the agreement step, so the login is not answered until that screen is dealt
        // with.
        invoke("launch_enable_auto_test", "false", -1)
        invoke("login_init", "{}", 1)
        invoke("login_login", "{}", 2)
        val agreement = opened()
        assertNull(answer(2))
        // Refusing the agreement opens a confirm screen, and only choosing exit there answers -102
        // and leaves no account name.
        click(agreement.window.decorView, text("refuse"))
        click(confirmScreen().window.decorView, text("exit"))
        assertEquals(-102, ret(2))
        assertEquals("", returned("get_account_name"))
    }

    @Test
    fun logoutAndExitAskFirstAndAnswerEachChoice() {
        signIn()
        invoke("login_logout", "{}", 3)
        var screen = confirmScreen()
        // The logout screen shows exactly the prompt, cancel and ensure, in this order; empty text
        // views are ignored.
        assertEquals(listOf(text("combo_platform_ensure_logout"), text("combo_platform_cancel"), text("combo_platform_ensure")),
            texts(screen.window.decorView).filter { it.isNotEmpty() })
        click(screen.window.decorView, text("combo_platform_cancel"))
        assertEquals(-105, ret(3))
        // Cancel answers -105 and finishes the confirm screen.
        assertTrue(screen.isFinishing)

        invoke("login_logout", "{}", 4)
        // Back counts as cancel. The answer is read only after idle, which runs after the back
        // press.
        confirmScreen().onBackPressed()
        idle()
        assertEquals(-105, ret(4))

        invoke("login_logout", "{}", 5)
        click(confirmScreen().window.decorView, text("combo_platform_ensure"))
        // Ensure answers 0 and leaves the SDK with no account name.
        assertEquals(0, awaitRet(5))
        assertEquals("", returned("get_account_name"))

        invoke("login_exit", "{}", 6)
        screen = confirmScreen()
        // Exit uses the same screen with its own prompt: cancel answers -112 and ensure answers 0.
        assertTrue(texts(screen.window.decorView).contains(text("combo_platform_ensure_exit")))
        click(screen.window.decorView, text("combo_platform_cancel"))
        assertEquals(-112, ret(6))
        invoke("login_exit", "{}", 7)
        click(confirmScreen().window.decorView, text("combo_platform_ensure"))
        assertEquals(0, ret(7))
    }

    @Test
    fun switchRoleAndLogoutWithoutConfirmAnswerAtOnce() {
        signIn()
        invoke("login_switch_role", "{}", 3)
        // Switching role keeps the account, while logging out without confirm clears it.
        assertEquals(0, awaitRet(3))
        assertEquals("player100000001", returned("get_account_name"))
        invoke("login_logout_without_confirm", "{}", 4)
        assertEquals(0, awaitRet(4))
        assertEquals("", returned("get_account_name"))
        // Neither call opened a confirm screen: nothing is left on the started-activity queue.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bindVerifiesTheBoundAccountAndAFailureAsksToLogInAgain() {
        signIn()
        invoke("login_bind", "{}", 3)
        assertEquals(0, awaitRet(3))
        // The bind sends another login request, whose data names the signed-in uid and marks it as
        // no guest.
        val sent = JSONObject(JSONObject(served("login/v2/login").last().body).getString("data"))
        assertEquals(listOf("100000001", false), listOf(sent.getString("uid"), sent.getBoolean("guest")))

        // With the server refusing, the bind answers -1 and a dialog asks the player to log in
        // again; confirming it sends exactly one logout event.
        StubServer.set("login.retcode", "-1")
        invoke("login_bind", "{}", 4)
        assertEquals(-1, awaitRet(4))
        val tips = dialog()
        assertTrue(texts(tips.window!!.decorView).contains(text("combo_re_login")))
        click(tips.window!!.decorView, text("combo_platform_ensure"))
        assertEquals(1, events("logout").size)
        // Index 4 is answered once only: confirming the dialog adds no second answer.
        assertEquals(1, unity("OnGetInvokeResponse").count { JSONObject(it.split(" ", limit = 3)[2]).getInt("index") == 4 })
    }

    @Test
    fun enterGameAndRoleCallsReachTheRedDotsOfTheRole() {
        signIn()
        // Role fields arrive as strings. The red-dot request carries uid 1001 and level 5 as
        // numbers, with the region taken from server_id.
        invoke("login_enter_game", """{"server_id":"cn_gf01","role_id":"1001","role_level":"5"}""", 3)
        assertEquals(0, ret(3))
        assertTrue(awaitUntil { events("info_red_point").isNotEmpty() })
        assertEquals("""{"uid":1001,"region":"cn_gf01","player_level":5,"game_biz":"demo_cn"}""",
            JSONObject(served("combo/red_dot/list").single().body).toString())
        var infos = JSONObject(events("info_red_point").last()).getJSONArray("infos")
        // At level 5 the first red dot is shown and the second hidden; after the role moves to
        // level 20 the second is shown too.
        assertEquals(listOf(true, false), (0 until infos.length()).map { infos.getJSONObject(it).getBoolean("display") })

        // create_role, level_up and set_server_id answer nothing; the role they set is the one reported next.
        invoke("login_create_role", """{"role_id":"2002","server_id":"cn_qd01","role_level":"1"}""", 4)
        invoke("login_level_up", """{"role_level":"20"}""", 5)
        invoke("login_set_server_id", "cn_qd02", 6)
        invoke("login_will_enter_game", "", 7)
        assertEquals(0, ret(7))
        // These three jobs leave no answer at all for their indices.
        assertEquals(listOf(null, null, null), listOf(answer(4), answer(5), answer(6)))
        assertTrue(awaitUntil { events("info_red_point").size == 2 })
        val body = JSONObject(served("combo/red_dot/list").last().body)
        // The later report takes role 2002 from create_role and level 20 from level_up. It also
        // uses cn_qd02, the server id set last, which overrides create_role's cn_qd01.
        assertEquals(listOf(2002, "cn_qd02", 20), listOf(body.getInt("uid"), body.getString("region"), body.getInt("player_level")))
        infos = JSONObject(events("info_red_point").last()).getJSONArray("infos")
        assertTrue(infos.getJSONObject(1).getBoolean("display"))
    }

    @Test
    fun payEndsUnpaidUnlessTheServiceSaysPaid() {
        invoke("login_init", "{}", 1)
        // Pay while signed out answers -107.
        invoke("login_logout_without_confirm", "{}", 9)
        invoke("login_pay", pay, 3)
        assertEquals(-107, awaitRet(3))
        signIn()
        invoke("login_pay", pay, 4)
        // Signed in but unpaid by the proxy answers -108. With the pay result set, pay answers 0
        // and a message ending in the game's order id.
        assertEquals(-108, awaitRet(4))
        MiHoYoSDKProxy.setPayResultForTest(true)
        invoke("login_pay", pay, 5)
        assertEquals(0, awaitRet(5))
        assertTrue(answer(5)!!.getString("msg").endsWith("orderId: game-order-1"))
        // On channel 1 no order is created on the server.
        assertTrue(served("createOrder").isEmpty())
    }

    @Test
    fun payOnOtherChannelsCreatesTheOrderOnTheServerFirst() {
        signIn()
        // Channel 2 makes pay create the order on the server first. Channel 1 is restored in
        // finally even when an assertion fails.
        channel(2)
        try {
            MiHoYoSDKProxy.setPayResultForTest(true)
            invoke("login_pay", pay.replace("Tier_1", "Tier_2"), 3)
            assertEquals(0, awaitRet(3))
            val sent = JSONObject(served("combo/cashier/cashier/createOrder").single().body)
            // The order names the account and channel 2, carries the request's tier, Tier_2 here,
            // and sends product_id as goods_id.
            assertEquals(listOf("100000001", 2), sent.getJSONObject("who").run { listOf(getString("account"), getInt("channel_id")) })
            assertEquals(listOf(600, "Tier_2", "gems_60"), sent.getJSONObject("order").run { listOf(getInt("amount"), getString("price_tier"), getString("goods_id")) })
            // The order id in the message comes from the server, a 1 followed by seven digits, not
            // the game's game-order-1.
            assertTrue(answer(3)!!.getString("msg").matches(Regex(".*orderId: 1\\d{7}")))

            // Retcode 122 answers -109 and shows order refused in a dialog, while retcode 7
            // answers -109 with the createOrder_failed toast instead.
            StubServer.set("login.order.retcode", "122")
            invoke("login_pay", pay, 4)
            assertEquals(-109, awaitRet(4))
            assertTrue(texts(dialog().window!!.decorView).contains("order refused"))
            StubServer.set("login.order.retcode", "7")
            invoke("login_pay", pay, 5)
            assertEquals(-109, awaitRet(5))
            assertTrue(awaitUntil { ShadowToast.getTextOfLatestToast() == text("createOrder_failed") })
        } finally {
            channel(1)
        }
    }

    @Test
    fun priceTiersAndProductsComeFromTheShop() {
        // Price tiers need no sign-in.
        invoke("login_get_price_tier", """{"currency":"USD"}""", 3)
        assertEquals(0, awaitRet(3))
        val price = answer(3)!!.getJSONObject("data").getJSONArray("tiers").getJSONObject(0).getJSONArray("t_price").getJSONObject(0)
        assertEquals(listOf("84", "$", "US"), listOf(price.getString("price"), price.getString("symbol"), price.getString("country")))
        invoke("login_get_price_tier", "", 4)
        assertEquals(0, awaitRet(4))
        // An empty argument falls back to CNY in the request body.
        assertEquals("""{"currency":"CNY"}""", served("listPriceTier").last().body)
        invoke("login_get_price_tier", """{"currency":"XYZ"}""", 5)
        // An unknown currency answers -117.
        assertEquals(-117, awaitRet(5))

        // Only a listed product whose tier the shop knows comes back: gems_300 on Tier_2 is kept,
        // and other on Tier_9 is dropped.
        val wanted = JSONArray().put(JSONObject().put("product_id", "gems_300").put("price_tier", "Tier_2"))
            .put(JSONObject().put("product_id", "other").put("price_tier", "Tier_9"))
        invoke("login_get_product_list", JSONObject().put("currency", "USD").put("data", wanted.toString()).toString(), 6)
        assertEquals(0, awaitRet(6))
        assertEquals("""[{"priceTier":"Tier_2","productIdentifier":"gems_300","showPrice":"$4.20","price":"420","countryCode":"US","currencySymbol":"$","currencyCode":"USD"}]""",
            answer(6)!!.getJSONArray("data").toString())
        // No currency and only the unknown tier answers -118.
        invoke("login_get_product_list", JSONObject().put("data", JSONArray().put(wanted[1]).toString()).toString(), 7)
        assertEquals(-118, awaitRet(7))
        val requests = served("listPriceTier").size
        // A data field that is no JSON array answers -118 at once, without waiting, and no request
        // reaches the shop, so the listPriceTier count is unchanged.
        invoke("login_get_product_list", """{"currency":"USD","data":"gems"}""", 8)
        assertEquals(-118, ret(8))
        assertEquals(requests, served("listPriceTier").size)
    }

    @Test
    fun accountPagesAnswerAndTellTheGame() {
        signIn()
        // Before binding: no mobile, no real name, bind state 0. After both binds: true, true and
        // 1.
        assertEquals(listOf("false", "false", "0"), listOf(returned("is_account_bind_mobile"), returned("is_account_real_name"), returned("get_bind_state")))
        invoke("login_bind_mobile", "{}", 3)
        assertEquals(0, awaitRet(3))
        // The bind answer's data and each event's param are the signed-in open id.
        assertEquals("100000001", answer(3)!!.getString("data"))
        assertTrue(awaitUntil { events("bind_mobile_account").contains("100000001") })
        invoke("login_bind_real_name", "{}", 4)
        assertEquals(0, awaitRet(4))
        assertTrue(awaitUntil { events("real_name_account").contains("100000001") })
        assertEquals(listOf("true", "true", "1"), listOf(returned("is_account_bind_mobile"), returned("is_account_real_name"), returned("get_bind_state")))
        invoke("login_bind_email", "{}", 5)
        invoke("login_verify_email", "{}", 6)
        assertEquals(listOf(0, 0), listOf(awaitRet(5), awaitRet(6)))
    }

    @Test
    fun returnsDescribeTheAccountAndTheChannelSettings() {
        // has_scan_func follows the config that all_set_env_and_gamebiz fetches, so it changes
        // only after that job runs again.
        StubServer.set("login.qr_enabled", "true")
        invoke("all_set_env_and_gamebiz", """{"env":"0","game_biz":"demo_cn"}""", 0)
        assertTrue(awaitUntil { returned("has_scan_func") == "true" })
        assertEquals("app_id=1&channel_id=1&client_type=2", served("combo/granter/api/getConfig").last().query)
        signIn()
        // The masked name keeps the first and last characters: player100000001 becomes p****1.
        assertEquals(listOf("player100000001", "p****1"), listOf(returned("get_account_name"), returned("get_asterisk_name")))
        assertEquals(listOf("false", "true", "false"), listOf(returned("has_forum"), returned("has_user_center"), returned("has_customer_service")))
        // An unknown return name answers a JSON text whose ret is the string -10.
        assertTrue(returned("no_such_return").contains("\"ret\":\"-10\""))
        StubServer.set("login.qr_enabled", null)
        invoke("all_set_env_and_gamebiz", """{"env":"0","game_biz":"demo_cn"}""", 0)
        assertTrue(awaitUntil { returned("has_scan_func") == "false" })
    }

    @Test
    fun eventsOfTheAccountServiceReachTheGame() {
        signIn()
        // Calls every registered callback directly. An account switch sends logout and clears
        // loginData.
        LoginManager.getInstance().notifyCallbacks.forEach { it.onOpenBind() }
        assertTrue(events("guest_bind_uid").isNotEmpty())
        LoginManager.getInstance().notifyCallbacks.forEach { it.onAccountSwitch() }
        assertTrue(events("logout").isNotEmpty())
        assertNull(AccountModule.loginData)
    }

    @Test
    fun channelCallsAnswerNothingAndSetAccountSignsInThatAccount() {
        invoke("login_init", "{}", 1)
        // The five channel calls take indices 3 to 7.
        listOf("open_user_center", "close_user_center", "open_customer_service", "open_forum", "scan_code")
            .forEachIndexed { i, name -> invoke("login_$name", "{}", 3 + i) }
        invoke("login_set_account", """{"uid":"200000002","token":"token-2","account":"alice"}""", 8)
        // Only init's index 1 was answered: neither the channel calls nor set_account answer
        // anything.
        assertEquals(listOf(1), unity("OnGetInvokeResponse").map { JSONObject(it.split(" ", limit = 3)[2]).getInt("index") })
        invoke("launch_enable_auto_test", "true", -1)
        // Login then signs in the account that set_account stored, 200000002 named alice, instead
        // of 100000001.
        invoke("login_login", "{}", 9)
        assertEquals(0, awaitRet(9))
        assertEquals("200000002", answer(9)!!.getJSONObject("data").getString("open_id"))
        assertEquals("alice", returned("get_account_name"))
        invoke("login_no_such_call", "{}", 10)
        // An unknown login_ name answers -10.
        assertEquals(-10, ret(10))
    }
}
