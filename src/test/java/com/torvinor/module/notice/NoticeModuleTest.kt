/*
 * Drives the notice module end to end against StubServer: each test enters the game as its own
 * role, invokes notice jobs the way the game would, then checks three things. These are the
 * requests the server received (served), what reached the game on OnNotificationCallback (events),
 * and which dialogs are showing. config runs before each test and switches the pictures on, so
 * every test starts with the picture list enabled and the board url set. enter snapshots request
 * counts before invoking, so its waits see only the requests of this call. resetServer clears the
 * keys tests change and closes the board, so nothing carries into the next test.
 */
package com.torvinor.module.notice

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.landaren.combo.UnityHostTest
import com.landaren.combo.interf.INoticeModule
import com.landaren.torvinor.ComboForUnity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.NoticePicLandscapeView
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/**
 * The "notice" jobs through the Unity host: the pop-up pictures (listed, shown in turn, consumed), the notice board
 * and the pop notice, and the notice service. Each test plays its own role (uid), as the server keeps per role what
 * was consumed and read.
 */
class NoticeModuleTest : UnityHostTest() {
    /**
     * The board page the stub serves; tests compare loaded urls against this prefix.
     */
    private val board = StubServer.baseUrl() + "notice/board"

    @Before
    fun config() = configure(pictures = true)

    @After
    fun resetServer() {
        // Every key a test here may change is reset to null, so no test inherits another's image
        // list or switches.
        listOf("login.announce_pic", "login.announce_url", "notice.images", "notice.missing_images")
            .forEach { StubServer.set(it, null) }
        NoticeHandler.instance.closeNotice()
        idle()
    }

    /** The game sets its environment: the client settings switch the pictures and give the board's url. */
    private fun configure(pictures: Boolean) {
        StubServer.set("login.announce_pic", pictures.toString())
        StubServer.set("login.announce_url", board)
        // isOpen starts at the opposite value so the wait below can only pass once setting the
        // environment has applied the new switch, not because of a leftover value.
        NoticePicHandler.instance.isOpen = !pictures
        invoke("all_set_env_and_gamebiz", """{"env":"2","game_biz":"test_cn"}""", 0)
        assertTrue(awaitUntil { NoticePicHandler.instance.isOpen == pictures })
    }

    /**
     * login_enter_game (or level_up) as the game calls it; waits for the pop-notice check that follows the picture
     * list, and for the [images] pictures to load (if given).
     */
    private fun enter(uid: String, level: Int, name: String = "login_enter_game", images: Int? = null) {
        // Counts are taken before the invoke because served keeps earlier requests; a second enter
        // in the same test waits for its own new requests only.
        val checks = served("checkPopNotice").size
        val loads = served("/notice/image.png").size
        invoke(name, """{"server_id":"cn_01","role_id":"$uid","role_level":"$level"}""", 7)
        // With one earlier check recorded, this waits until a second checkPopNotice request
        // arrives.
        assertTrue(awaitUntil { served("checkPopNotice").size > checks })
        // With images = 2 and two earlier loads, this waits until four image requests have been
        // served.
        if (images != null) assertTrue(awaitUntil { served("/notice/image.png").size == loads + images })
        // A short pause after the last request, so idle() can then run what that work posted to
        // the main thread.
        Thread.sleep(300)
        idle()
    }

    /**
     * Each message splits into at most three parts on spaces; the third is the JSON payload, which
     * may contain spaces itself, hence limit = 3.
     */
    private fun events(name: String) = unity("OnNotificationCallback").map { JSONObject(it.split(" ", limit = 3)[2]) }
        .filter { it.getString("event") == name }.map { it.getString("param") }

    /**
     * Picture ids in the order they were shown.
     */
    private fun shownIds() = events("notice_pop_image").map { JSONObject(it).getInt("id") }

    private fun showing(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /**
     * The newest showing dialog holds the current picture.
     */
    private fun picture(): View = showing().last().findViewById<View>(NoticePicLandscapeView.ID_CONTENT)!!

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * The close button is taken as the second child beside the picture, so this depends on that
     * layout order.
     */
    private fun closeButton(): View = (picture().parent as ViewGroup).getChildAt(1)

    /** The notice board on screen (pictures of earlier tests may still show on their activity). */
    private fun board(): Dialog = showing().single { find(it.window!!.decorView) != null }

    /**
     * The first WebView found depth-first in the dialog's window.
     */
    private fun web(dialog: Dialog) = find(dialog.window!!.decorView)!!

    /**
     * A WebView is returned as is; a ViewGroup is searched child by child in order; any other view
     * gives null.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun showPopImageReturnShowsThePicturesOnceReady() {
        enter("2001", 5, images = 2)
        // invokeReturn is polled because it answers "true" only once the pictures have loaded.
        assertTrue(awaitUntil { ComboForUnity.invokeReturn("notice_show_pop_image", "") == "true" })
        idle()
        // Sticker before nux: the higher index shows first.
        assertEquals(listOf(2), shownIds())
        assertTrue(picture().isShown)
    }

    @Test
    fun showPopImageShowsEachPictureInTurnAndTheLinks() {
        enter("2002", 5, images = 2)
        invoke("notice_show_pop_image", "true")
        assertEquals(listOf(2), shownIds())
        // Tapping the picture sends its link but keeps it open; closing then shows id 1 in the
        // same single dialog.
        tap(picture())
        assertEquals(listOf("uniwebview://event?id=2"), events("uniwebview"))
        tap(closeButton())
        assertEquals(listOf(2, 1), shownIds())
        assertEquals(1, showing().size)
        // A gamegoto link closes the picture and ends the round.
        tap(picture())
        // The second picture's gamegoto link is followed by notice_pic_close, and no dialog stays
        // open.
        assertEquals(listOf("uniwebview://event?id=2", "uniwebview://gamegoto?page=welcome", "uniwebview://notice_pic_close"),
            events("uniwebview"))
        assertEquals(0, showing().size)
    }

    @Test
    fun shownPicturesAreConsumedOnTheServerOrKeptForTheDay() {
        enter("2003", 5, images = 2)
        invoke("notice_show_pop_image", "")
        tap(closeButton())
        tap(closeButton())
        // Mode 1 (id 1) is consumed on the server, mode 2 (id 2) kept in today's set on the device.
        assertEquals(listOf("1"), served("consumePopImage").map { StubServer.parseQuery(it.query)["pic_id"] })
        assertEquals("2003", StubServer.parseQuery(served("consumePopImage")[0].query)["uid"])
        // Today's set keys a picture by role, region and id, as in "2003_cn_01_2".
        assertEquals(setOf("2003_cn_01_2"), NoticeUtils.getTodaySet(RuntimeEnvironment.getApplication()))
        // Both pictures are used up for this role, so showing answers false.
        enter("2003", 5)
        assertEquals("false", ComboForUnity.invokeReturn("notice_show_pop_image", ""))
        // Another role still gets both.
        enter("2013", 5, images = 2)
        assertEquals("true", ComboForUnity.invokeReturn("notice_show_pop_image", ""))
    }

    @Test
    fun picturesAreRefreshedAfterLevelUp() {
        // Four comma-separated pictures with "|" fields: at level 5 only id 1 shows, after
        // level-up to 10 only id 3, and id 4 (cn_02) never shows on cn_01.
        StubServer.set("notice.images", "1|nux|2|1|*|uniwebview://a,3|help|2|10|*|uniwebview://b,4|help|2|1|cn_02|x")
        enter("2004", 5, images = 1)
        invoke("notice_show_pop_image", "")
        tap(closeButton())
        enter("2004", 10, name = "login_level_up", images = 1)
        invoke("notice_show_pop_image", "")
        tap(closeButton())
        assertEquals(listOf(1, 3), shownIds())
        // Each picture-list request carries the role's current level.
        assertEquals(listOf("5", "10"), served("checkPopImages").map { StubServer.parseQuery(it.query)["level"] })
    }

    @Test
    fun picturesNotLoadedOrSwitchedOffLeaveThePopNotice() {
        // Both pictures fail to load, so showing answers false and notice_pic_close is sent at
        // once.
        StubServer.set("notice.missing_images", "1,2")
        enter("2005", 5, images = 2)
        assertEquals("false", ComboForUnity.invokeReturn("notice_show_pop_image", ""))
        assertEquals(listOf("uniwebview://notice_pic_close"), events("uniwebview"))
        // Only id 1 fails, so id 2 alone shows; the two uniwebview events include the close from
        // the round above.
        StubServer.set("notice.missing_images", "1")
        enter("2015", 5, images = 2)
        invoke("notice_show_pop_image", "")
        tap(closeButton())
        assertEquals(listOf(2), shownIds())
        assertEquals(2, events("uniwebview").size)
        // Switched off: no picture list, the pop notice is still checked.
        configure(pictures = false)
        // Cleared so the count below covers only this enter.
        StubServer.clearRequests()
        enter("2025", 5)
        assertEquals(0, served("checkPopImages").size)
    }

    @Test
    fun showNoticeOpensTheBoardAndCloseNoticeClosesIt() {
        val seen = ArrayList<String>()
        val listener = object : INoticeModule.IOnAnnouncementEvent {
            override fun onShow() { seen += "show" }
            override fun onClose() { seen += "close" }
        }
        NoticeModule.registerOnAnnouncementEvent(listener)
        enter("2006", 5)
        invoke("notice_show_notice", """{"showWithoutAnimator":true}""")
        val dialog = board()
        // The url the Robolectric WebView shadow last loaded.
        val url = shadowOf(web(dialog)).lastLoadedUrl
        val query = StubServer.parseQuery(URL(url).query)
        assertTrue(url.startsWith("$board?"))
        // The board url carries region, uid, level and game_biz from the entered role and the
        // environment.
        assertEquals(listOf("cn_01", "2006", "5", "test_cn"), listOf("region", "uid", "level", "game_biz").map { query[it] })
        // The role's key from the pop-notice check opens the role's board.
        assertTrue(URL(url).readText().contains("Notices for 2006"))
        invoke("notice_close_notice")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("show", "close"), seen)
        NoticeModule.unregisterOnAnnouncementEvent(listener)
    }

    @Test
    fun setNoticeUrlPointsTheBoardAtTheGamesPageForThisRun() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(board, NoticeUtils.getAnnounceUrl(app))
        // The board then loads the game's url with its own parameters appended after "&", while
        // the stored announce url stays the same.
        invoke("notice_set_notice_url", "${board}?from=game")
        invoke("notice_show_notice", "{}")
        val url = shadowOf(web(board())).lastLoadedUrl
        assertTrue(url, url.startsWith("$board?from=game&"))
        assertEquals(board, NoticeUtils.getAnnounceUrl(app))
    }

    @Test
    fun showPopNoticeOpensTheBoardOnceUntilTheRoleReadsIt() {
        enter("2007", 5)
        // The first call opens the board and answers true; a second call while it shows answers
        // false.
        assertEquals("true", ComboForUnity.invokeReturn("notice_show_pop_notice", ""))
        idle()
        val url = shadowOf(web(board())).lastLoadedUrl
        assertEquals("false", ComboForUnity.invokeReturn("notice_show_pop_notice", ""))
        // Read on the board, it pops up no more for this role.
        URL(url).readText()
        enter("2007", 5)
        assertEquals("false", ComboForUnity.invokeReturn("notice_show_pop_notice", ""))
    }

    @Test
    fun theNoticeServiceChecksWhileInForeground() {
        enter("2008", 5)
        invoke("notice_show_notice", "{}")
        val dialog = board()
        StubServer.clearRequests()
        invoke("notice_start_service")
        assertTrue(awaitUntil { served("checkPopNotice").size == 1 })
        // Advancing the main looper by one interval fires the next scheduled check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NoticeHandler.CHECK_INTERVAL_MS))
        assertTrue(awaitUntil { served("checkPopNotice").size == 2 })
        // In the background the board hides and no checks run, even over two intervals.
        host.pause().stop()
        assertFalse(dialog.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NoticeHandler.CHECK_INTERVAL_MS * 2))
        Thread.sleep(300)
        assertEquals(2, served("checkPopNotice").size)
        // Coming back triggers a check at once and shows the board again.
        host.restart().resume()
        idle()
        assertTrue(awaitUntil { served("checkPopNotice").size == 3 })
        assertTrue(dialog.isShowing)
    }
}
