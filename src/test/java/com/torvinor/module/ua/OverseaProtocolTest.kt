/*
 * Checks the overseas agreement flow. The @Before step sets env 2, so uaInternal().showWithToken
 * opens OverseaProtocolActivity after one getAgreementInfos request, and the tests drive that
 * screen by clicking shown text and the four boxes. Accept is refused with a toast until the
 * required boxes are ticked. After that, the Recorder callback hears accept, and the marketing
 * choice is posted to operateAgreement as ACCEPT or DENY, along with the agreement id and version.
 * A later show for the same user either skips or, when StubServer reports a newer marketing
 * version, asks only the marketing question.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.landaren.combo.UnityHostTest
import com.landaren.combo.framework.ComboInternal
import com.torvinor.stub.StubServer
import com.torvinor.support.base.BaseInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The user agreement overseas (env 2): the checkbox screen and the marketing agreement after login. */
class OverseaProtocolTest : UnityHostTest() {
    /**
     * A getter, so it is read again on each access and follows the application Robolectric sets up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun text(key: String) = BaseInfo.instance.getString(key)

    /**
     * CheckBox is a TextView subclass, so it is filtered out explicitly; box labels then never
     * count as shown text.
     */
    private fun shown(screen: Activity) = views(screen.window.decorView).filterIsInstance<TextView>()
        .filter { it.visibility == View.VISIBLE && it !is CheckBox }.map { it.text.toString() }

    /** The boxes: accept all, user agreement, privacy, marketing. */
    private fun boxes(screen: Activity) = views(screen.window.decorView).filterIsInstance<CheckBox>()

    /**
     * Every operateAgreement request body is parsed as JSON. The list grows as answers are posted
     * asynchronously, which is why the tests poll it with awaitUntil before reading.
     */
    private fun operated(): List<JSONObject> = served("operateAgreement").map { JSONObject(it.body) }

    @Before
    fun oversea() {
        CallbackManager.clearCallback()
        // Both steps run before any show, so each test opens the overseas screen with no callback
        // left from an earlier test.
        invoke("all_set_env", "2")
    }

    @After
    fun resetServer() {
        // Set back to null so the next test starts from the stub's default marketing version; the
        // second test raises it to 2.
        StubServer.set("ua.marketing.version", null)
    }

    @Test
    fun overseaScreenNeedsTheRequiredBoxesAndPostsTheMarketingAnswer() {
        // The !! fails the test at once if no UA module is available.
        val ua = ComboInternal.uaInternal()!!
        val first = Recorder()
        ua.showWithToken("""{"uid":"o1","token":"t1","country_code":"US"}""", first)
        val screen = opened()
        assertTrue(screen is OverseaProtocolActivity)
        // single() also proves that exactly one getAgreementInfos request loaded the screen.
        // Splitting on & makes the check independent of the parameter order.
        val asked = served("getAgreementInfos").single().query.split("&")
        assertTrue(asked.containsAll(listOf("uid=o1", "token=t1", "country_code=US")))
        val texts = shown(screen)
        listOf("user_agreement_title", "user_agreement_content", "user_agreement_all_agree", "user_agreement_notice_ua",
            "user_agreement_notice_privacy", "user_agreement_required", "user_agreement_optional", "cancel", "accept")
            .forEach { assertTrue(it, texts.contains(text(it))) }
        assertTrue(texts.contains("Marketing Messages"))
        // All four boxes are visible here, marketing included, because nothing has been answered
        // yet.
        assertEquals(4, boxes(screen).count { it.visibility == View.VISIBLE })

        // Not ticked: a toast asks for the required agreements.
        click(screen, text("accept"))
        assertEquals(text("user_agreement_agree_tips"), ShadowToast.getTextOfLatestToast())
        // Only "shown": the refused accept does not reach the callback, so the screen stays open
        // for the clicks below.
        assertEquals(listOf("shown"), first.events)

        // The marketing link opens its page (type 3).
        click(screen, "Marketing Messages")
        // nextStartedActivity pops the started intent; Robolectric does not launch it, so the page
        // is built from it by hand below.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(3, page.getIntExtra("agreement_type", 0))
        val web = Robolectric.buildActivity(WebActivity::class.java, page).setup().get()
        assertEquals(page.getStringExtra("marketing_agreement_url"), views(web.window.decorView).filterIsInstance<WebView>().single().url)
        // The page URL carries id 1 and version 1, the same values the ACCEPT answer below must
        // echo.
        assertTrue(page.getStringExtra("marketing_agreement_url")!!.startsWith("http://127.0.0.1:18765/agreement/marketing?id=1&version=1"))

        // Accept-all ticks every box, marketing included, which is what makes the posted operation
        // ACCEPT.
        click(screen, text("user_agreement_all_agree"))
        assertTrue(boxes(screen).all { it.isChecked })
        click(screen, text("accept"))
        assertEquals(listOf("shown", "accept"), first.events)
        // The answer is posted off the click, so it is awaited; single() then checks that exactly
        // one answer was sent.
        assertTrue(awaitUntil { operated().isNotEmpty() })
        val answer = operated().single()
        // Read in the listed key order: id 1, version 1, ACCEPT, then token t1 and uid o1 taken
        // from the show call.
        assertEquals(listOf("1", "1", "ACCEPT", "t1", "o1"),
            listOf("agreement_id", "agreement_version", "operation", "token", "uid").map { answer.getString(it) })

        // Both answered and current: not asked again.
        val again = Recorder()
        ua.showWithToken("""{"uid":"o1","token":"t1","country_code":"US"}""", again)
        // The skip arrives only after the server check, so it is awaited. The disabled case in
        // UserAgreementTest is answered at once instead.
        assertTrue(awaitUntil { again.events.isNotEmpty() })
        assertEquals(listOf("skip"), again.events)
    }

    @Test
    fun declinedMarketingIsPostedAndAnUpdatedOneIsAskedAlone() {
        val ua = ComboInternal.uaInternal()!!
        // No country_code is given; env 2 alone still leads to the overseas screen.
        ua.showWithToken("""{"uid":"o2","token":"t2"}""", Recorder())
        var screen = opened()
        // Boxes 1 and 2 are the user agreement and privacy, the required pair; marketing at index
        // 3 stays unticked.
        boxes(screen).let { it[1].performClick(); it[2].performClick() }
        assertTrue(!boxes(screen)[0].isChecked)
        click(screen, text("accept"))
        assertTrue(awaitUntil { operated().isNotEmpty() })
        // With the required pair ticked, accept goes through and the unticked marketing box is
        // posted as DENY.
        assertEquals("DENY", operated().single().getString("operation"))

        // A new marketing version: the agreement itself is current, so only the marketing question is asked.
        StubServer.set("ua.marketing.version", "2")
        val update = Recorder()
        ua.showWithToken("""{"uid":"o2","token":"t2"}""", update)
        // A new screen opens for the update, so screen is reassigned. Its texts are the
        // marketing-update title and content.
        screen = opened()
        val texts = shown(screen)
        assertTrue(texts.contains(text("user_agreement_marketing_update_title")))
        assertTrue(texts.contains(text("user_agreement_marketing_content")))
        click(screen, text("user_agreement_all_agree"))
        click(screen, text("accept"))
        assertEquals(listOf("shown", "accept"), update.events)
        // Two answers now: the earlier DENY at index 0 and this one at index 1, which carries
        // version 2 from the stub setting.
        assertTrue(awaitUntil { operated().size == 2 })
        assertEquals(listOf("2", "ACCEPT"), operated()[1].let { listOf(it.getString("agreement_version"), it.getString("operation")) })
    }
}
