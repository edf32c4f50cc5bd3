/*
 * Checks the domestic agreement flow. invoke calls carry a request id, and answer(id) returns the
 * JSON whose ret the tests read: 0 for accepted on the screen, 1 for already accepted and not
 * shown, -1 for refused through exit. showWithToken is checked through Recorder callbacks. The
 * StubServer keys ua.major, ua.minimum and ua.retcode shape the compareProtocolVersion reply. Each
 * request's query shows the version the client sends as its last accepted one, so the tests trace
 * how that version advances. Screens come from opened() and are driven by clicking visible text,
 * link spans in the notice, or header children.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.landaren.combo.UnityHostTest
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.ua.view.SimpleHeaderView
import com.torvinor.stub.StubServer
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.ConfirmActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The user agreement in a domestic environment, through the Unity host and the API login uses. */
class UserAgreementTest : UnityHostTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun text(key: String) = BaseInfo.instance.getString(key)

    /** Clicks the link span showing [text] inside the agreement's notice. */
    private fun clickLink(screen: Activity, text: String) {
        // first{} picks the first TextView that contains the link text. The cast assumes the links
        // in that notice are spans on Spanned text.
        val notice = views(screen.window.decorView).filterIsInstance<TextView>().first { it.text.contains(text) }
        val spanned = notice.text as Spanned
        // A span is picked only when the characters it covers equal the link text exactly, so a
        // link whose text merely contains another's is not picked. Its onClick is then called
        // directly on the notice view.
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .first { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == text }
            .onClick(notice)
        idle()
    }

    /**
     * single() asserts the page has exactly one header; the tests click its first child as back
     * and its last as close.
     */
    private fun header(page: Activity) = views(page.window.decorView).filterIsInstance<SimpleHeaderView>().single()

    @Before
    fun fresh() {
        CallbackManager.clearCallback()
    }

    @After
    fun resetServer() {
        // Only the version test sets these keys; nulling all three keeps the other tests on the
        // stub's default version.
        listOf("ua.major", "ua.minimum", "ua.retcode").forEach { StubServer.set(it, null) }
    }

    @Test
    fun showAcceptedAnswersZeroThenNotUpdated() {
        // Request id 1 is answered through answer(1) once the screen is accepted.
        invoke("user_agreement_show_user_agreement", "{}", 1)
        val screen = opened()
        assertTrue(screen is ProtocolActivity)
        val shown = texts(screen)
        assertTrue(shown.contains(text("user_agreement_title")))
        val notice = shown.first { it.contains(text("user_agreement_notice_ua")) }
        listOf("user_agreement_notice_privacy", "user_agreement_notice_minors", "user_agreement_notice_third_privacy")
            .forEach { assertTrue(notice.contains(text(it))) }
        assertTrue(shown.containsAll(listOf(text("refuse"), text("accept"))))
        // Nothing has been accepted yet, so the client sends 0.0 as its last accepted version.
        assertTrue(served("compareProtocolVersion").single().query.contains("major=0&minimum=0"))

        click(screen, text("accept"))
        assertEquals(0, answer(1)!!.getInt("ret"))
        assertTrue(screen.isFinishing)

        invoke("user_agreement_show_user_agreement", "{}", 2)
        // This show opens no screen, so its answer arrives without a click and is awaited.
        assertTrue(awaitUntil { answer(2) != null })
        // ret 1 means the user has already accepted and there is no update. The query now sends
        // 1.0, the version recorded by the accept above.
        assertEquals(1, answer(2)!!.getInt("ret"))
        assertTrue(served("compareProtocolVersion").last().query.contains("major=1&minimum=0"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun refuseAsksAgainReReadReturnsAndExitAnswersMinusOne() {
        invoke("user_agreement_show_user_agreement", "{}", 3)
        val screen = opened()
        // Refusing does not answer request 3 yet; it first opens a ConfirmActivity.
        click(screen, text("refuse"))
        val confirm = opened()
        assertTrue(confirm is ConfirmActivity)
        // Empty texts are dropped, leaving the tip and the two buttons in view order.
        assertEquals(listOf(text("user_agreement_refuse_tips"), text("exit"), text("re_read")), texts(confirm).filter { it.isNotEmpty() })

        // Re-read closes only the confirm screen; the agreement stays open and request 3 stays
        // unanswered.
        click(confirm, text("re_read"))
        assertTrue(confirm.isFinishing)
        assertTrue(!screen.isFinishing)
        assertNull(answer(3))

        // The back key on the agreement asks the same question.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        val again = opened()
        // Exit answers -1 and finishes both the confirm screen and the agreement.
        click(again, text("exit"))
        assertEquals(-1, answer(3)!!.getInt("ret"))
        assertTrue(again.isFinishing && screen.isFinishing)

        // Refused: the next show asks again.
        invoke("user_agreement_show_user_agreement", "{}", 4)
        // Request 4 is left unanswered; only the kind of screen it opened is checked.
        assertTrue(opened() is ProtocolActivity)
    }

    @Test
    fun linksOpenTheAgreementPagesAndBackOrCloseReturn() {
        invoke("user_agreement_show_user_agreement", "{}", 5)
        val screen = opened()
        // Each notice key is paired with the agreement_type its link must carry. Type 3,
        // marketing, belongs to the overseas screen.
        val links = listOf("user_agreement_notice_ua" to 1, "user_agreement_notice_privacy" to 2,
            "user_agreement_notice_minors" to 4, "user_agreement_notice_third_privacy" to 5)
        // Every link is clicked on the same agreement screen, and each started intent is collected
        // for the pages built below.
        val pages = links.map { (key, type) ->
            clickLink(screen, text(key))
            val intent: Intent = shadowOf(app).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getIntExtra("agreement_type", 0))
            intent
        }
        // pages[1] is the privacy page (type 2). It is built from its intent so the URL its
        // WebView loaded can be read.
        val privacy = Robolectric.buildActivity(WebActivity::class.java, pages[1]).setup().get()
        val url = views(privacy.window.decorView).filterIsInstance<WebView>().single().url
        // The expected URL fixes the fragment path and every query value the privacy page is
        // opened with.
        assertEquals("http://127.0.0.1:18765/account/?type=sdk#/about/privacyInGame?app_id=1&lang=zh-cn&channel_id=1&biz=demo_cn", url)
        // The header's close icon (its last child) closes the page, its back icon (the first) too when the page
        // has no history; the agreement stays.
        header(privacy).let { it.getChildAt(it.childCount - 1).performClick() }
        assertTrue(privacy.isFinishing && !screen.isFinishing)
        // pages[2] is the minors page (type 4); only its fragment path is checked.
        val minors = Robolectric.buildActivity(WebActivity::class.java, pages[2]).setup().get()
        assertTrue(views(minors.window.decorView).filterIsInstance<WebView>().single().url!!.contains("#/about/teenagerAgreementInGame?"))
        header(minors).getChildAt(0).performClick()
        assertTrue(minors.isFinishing && !screen.isFinishing)
    }

    @Test
    fun aFailedPartOfTheAgreementPageKeepsItOnlyAFailedPageShowsTheNetworkError() {
        // The page is built from a bare intent with no agreement_type; it still holds a WebView
        // and the network-timeout text.
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)).setup().get()
        val web = views(page.window.decorView).filterIsInstance<WebView>().single()
        val error = views(page.window.decorView).filterIsInstance<TextView>().single { it.text == text("network_time_out") }
        // Calls the WebView's own client directly. Only getUrl and isForMainFrame differ between
        // the two calls; the other request members are fixed and the error argument is null.
        fun fail(mainFrame: Boolean) = shadowOf(web).webViewClient.onReceivedError(web, object : WebResourceRequest {
            // The subresource uses a different URL from the page, so it cannot be mistaken for the
            // main frame.
            override fun getUrl() = Uri.parse(if (mainFrame) web.url else "http://127.0.0.1:18765/account/logo.png")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, null)
        fail(mainFrame = false)
        // A failed subresource leaves the error hidden, and only the main-frame failure below
        // shows it.
        assertTrue(!error.isShown)
        fail(mainFrame = true)
        assertTrue(error.isShown)
    }

    @Test
    fun versionRulesMinimumOnlyIsAcceptedMajorAsksAgainFailureShowsUnlessAccepted() {
        // The server cannot answer: never accepted, so it shows.
        StubServer.set("ua.retcode", "-1")
        invoke("user_agreement_show_user_agreement", "{}", 6)
        click(opened(), text("accept"))
        assertEquals(0, answer(6)!!.getInt("ret"))
        // Accepted (the version unknown): the next check sends 0.0 and the current 1.0 shows again.
        StubServer.set("ua.retcode", null)
        invoke("user_agreement_show_user_agreement", "{}", 7)
        // Request 7's answer is not asserted; what matters is the 1.0 it records, which request 8
        // sends.
        click(opened(), text("accept"))
        // A new minimum version alone is taken as accepted and recorded.
        StubServer.set("ua.minimum", "1")
        invoke("user_agreement_show_user_agreement", "{}", 8)
        assertTrue(awaitUntil { answer(8) != null })
        assertEquals(1, answer(8)!!.getInt("ret"))
        // Accepted and the server fails: not asked.
        StubServer.set("ua.retcode", "-1")
        invoke("user_agreement_show_user_agreement", "{}", 9)
        assertTrue(awaitUntil { answer(9) != null })
        assertEquals(1, answer(9)!!.getInt("ret"))
        // A new major version asks again, titled as an update.
        StubServer.set("ua.retcode", null)
        // retcode is cleared first. Left at -1, the accepted user would be skipped as request 9
        // was, and the new major version would never be seen.
        StubServer.set("ua.major", "2")
        invoke("user_agreement_show_user_agreement", "{}", 10)
        val screen = opened()
        assertTrue(texts(screen).contains(text("user_agreement_update_title")))
        // Each compareProtocolVersion query is cut down to the major/minimum pair between language
        // and channel_id.
        val sent = served("compareProtocolVersion").map { it.query.substringAfter("language=zh-cn&").substringBefore("&channel") }
        // Request by request: 6 and 7 send 0.0 (nothing known, then accepted with the version
        // unknown). Request 8 sends 1.0, from request 7's accept. Requests 9 and 10 send 1.1,
        // which request 8 recorded without a screen.
        assertEquals(listOf("major=0&minimum=0", "major=0&minimum=0", "major=1&minimum=0", "major=1&minimum=1", "major=1&minimum=1"), sent)
        click(screen, text("accept"))
    }

    @Test
    fun showWithTokenAsksEachUserWhileEnabledAndHideRefuses() {
        val ua = ComboInternal.uaInternal()!!
        val first = Recorder()
        // The first user accepts on screen, so the Recorder sees shown then accept.
        ua.showWithToken("""{"uid":"u1","token":"t1","country_code":"CN"}""", first)
        click(opened(), text("accept"))
        assertEquals(listOf("shown", "accept"), first.events)

        val again = Recorder()
        // Same uid u1 and no country_code: the result is a skip without a screen, after the server
        // check, so it is awaited.
        ua.showWithToken("""{"uid":"u1","token":"t1"}""", again)
        assertTrue(awaitUntil { again.events.isNotEmpty() })
        assertEquals(listOf("skip"), again.events)

        // Another user is asked; logging out (hide) while it shows refuses it.
        val other = Recorder()
        // u2 has not accepted, so u2 is asked even though u1 has.
        ua.showWithToken("""{"uid":"u2","token":"t2"}""", other)
        val screen = opened()
        // hide() while the screen is up ends it as a refusal: after idle() the callback gets
        // refuse and the screen finishes.
        ua.hide()
        idle()
        assertEquals(listOf("shown", "refuse"), other.events)
        assertTrue(screen.isFinishing)

        // Disabled by the server's init setting: skipped without asking the server.
        ua.setEnable(false)
        val disabled = Recorder()
        val before = served("compareProtocolVersion").size
        ua.showWithToken("""{"uid":"u3","token":"t3"}""", disabled)
        assertEquals(listOf("skip"), disabled.events)
        assertEquals(before, served("compareProtocolVersion").size)
        // Enabled again so the module is left as the other tests expect it.
        ua.setEnable(true)
    }
}
