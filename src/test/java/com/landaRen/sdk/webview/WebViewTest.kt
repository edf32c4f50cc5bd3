/*
 * Drives the named web views end to end under Robolectric. Each test opens a page from StubServer
 * through init, load and show, then runs play() until no page work is left. It then checks the
 * dialog's views, the requests StubServer served and the messages sent to the game. Helpers find
 * the bar buttons by slot, click by visible text and count the host window's layout listeners, so
 * a test can check that closing removes what opening added. Later tests cover the orientation
 * screen, the push-permission bridge, the file chooser with its permission and copy paths, the
 * precache preload and the argument checks of invoked names.
 */
package com.landaRen.sdk.webview

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.view.FileChooserView
import com.landaRen.sdk.view.TwoButtonDialog
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.QueryProvider
import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import com.torvinor.example.ExampleHost
import com.torvinor.stub.StubServer
import com.torvinor.support.basewebview.WebViewVolume
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.IOException
import java.io.InputStream

/** The web views as the engine opens them (MiHoYoWebview), pages played from the stand-in server. */
class WebViewTest : UnityHostTest() {
    /**
     * Page paths are relative to this; for example, page + "news.html" is served as
     * "/web/news.html".
     */
    private val page = StubServer.baseUrl() + "web/"

    private fun play() {
        idle()
        // Loops until playAll() returns false, idling after each round so that work posted by one
        // round runs before the next.
        while (ExampleHost.WebPlay.playAll()) idle()
    }

    /**
     * Each name gets its own dialog; the !! fails the test at once when show left no dialog under
     * that name.
     */
    private fun open(name: String, url: String, activity: Activity = host.get()): WebDialog {
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.load(name, url)
        MiHoYoWebview.show(name)
        play()
        return MiHoYoWebview.get(name)!!
    }

    /** The bar's button in the slot of id (1 reload, 2 forward, 3 back), or the close button (null). */
    private fun button(dialog: WebDialog, id: Int?): View {
        val bar = dialog.findViewById<ViewGroup>(4)!!
        // Each slot is a container whose first child is the button that the tests click and check
        // for clickability.
        return ((if (id == null) bar.getChildAt(0) else bar.findViewById(id)) as ViewGroup).getChildAt(0)
    }

    /** Like click(view, text, up = true) but without idling, going on to the next view showing [text] while a click finds no listener. */
    private fun press(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) {
            var target: View = view
            // Climbs from the matched label to the nearest clickable ancestor, because the label
            // itself is often not the click target.
            while (!target.isClickable) target = target.parent as View
            return target.performClick()
        }
        // Depth-first search; any() stops at the first click that a listener handled.
        return view is ViewGroup && (0 until view.childCount).any { press(view.getChildAt(it), text) }
    }

    /**
     * Each call takes one started activity off the queue, so a second call sees the next one or
     * null.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** How many layout listeners the host's window has. */
    private fun layoutListeners(): Int = ReflectionHelpers.getField<Any?>(host.get().window.decorView.viewTreeObserver,
        "mOnGlobalLayoutListeners")?.let { ReflectionHelpers.callInstanceMethod<Int>(it, "size") } ?: 0

    @Test
    fun pageLoadsInTheDialogAndItsBarReloadsGoesBackForwardAndCloses() {
        // Counted before opening, so the last check can see that closing removed every listener
        // the dialog added to the host window.
        val listeners = layoutListeners()
        val dialog = open("news", page + "news.html?title=News")
        assertTrue(dialog.isShowing)
        // Each message reads "<name> <event> <url>", with the url including its query.
        assertEquals(listOf("news OnGetWebViewPageFinish ${page}news.html?title=News"), unity("OnGetWebViewPageFinish"))
        // Slot 1 reloads, which makes StubServer serve the page a second time.
        button(dialog, 1).performClick()
        play()
        assertEquals(2, served("/web/news.html").size)

        MiHoYoWebview.load("news", page + "missing.html")
        play()
        // The third space-separated part of the error message is JSON holding code and url, hence
        // the split with limit 3.
        val error = JSONObject(unity("OnGetWebViewPageError").single().split(" ", limit = 3)[2])
        assertEquals(-14, error.getInt("code"))
        assertEquals(page + "missing.html", error.getString("url"))
        // Nothing lies ahead in history yet, so the forward button is not clickable.
        assertFalse(button(dialog, 2).isClickable)
        // Back returns to news.html, which is fetched a third time.
        button(dialog, 3).performClick()
        play()
        assertEquals(3, served("/web/news.html").size)
        // Forward goes to missing.html again, and it fails a second time.
        button(dialog, 2).performClick()
        play()
        assertEquals(2, unity("OnGetWebViewPageError").size)

        // Closing dismisses the dialog, drops its name and sends a single close message.
        button(dialog, null).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(MiHoYoWebview.contains("news"))
        assertEquals(listOf("news OnGetWebViewPageClose close"), unity("OnGetWebViewPageClose"))
        assertEquals(listeners, layoutListeners())
    }

    @Test
    fun uniwebviewLinksGoToTheGameAndCloseClosesTheDialog() {
        val dialog = open("links", page + "go.html?to=" + Uri.encode("uniwebview://score?value=10"))
        // The message carries the link exactly as the page reached it, and the dialog stays open.
        assertEquals(listOf("links OnGetUniWebViewMessage uniwebview://score?value=10"), unity("OnGetUniWebViewMessage"))
        assertTrue(dialog.isShowing)
        // Other schemes are not loaded and not sent.
        val view = dialog.webView
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "intent://pay"))
        assertEquals(1, unity("OnGetUniWebViewMessage").size)

        // The close link of the same scheme dismisses the dialog and sends one close message.
        MiHoYoWebview.load("links", page + "go.html?to=" + Uri.encode("uniwebview://close"))
        play()
        assertFalse(dialog.isShowing)
        assertEquals(1, unity("OnGetWebViewPageClose").size)
    }

    @Test
    fun fullscreenModeHidesTheBarUnlessThePageFails() {
        val dialog = open("full", page + "news.html?win_mode=fullscreen")
        val bar = dialog.findViewById<View>(4)!!
        // win_mode=fullscreen in the query hides the bar; the next page, which lacks it, shows the
        // bar again.
        assertEquals(View.GONE, bar.visibility)
        MiHoYoWebview.load("full", page + "news.html")
        play()
        assertEquals(View.VISIBLE, bar.visibility)
        MiHoYoWebview.load("full", page + "missing.html?mode=fullscreen")
        play()
        // A page that fails keeps the bar shown, even though its query asks for fullscreen.
        assertEquals(View.VISIBLE, bar.visibility)
    }

    @Test
    fun anotherDirectionOpensTheOrientationScreen() {
        // The host is landscape, so a landscape page opens in place: one fetch and no activity
        // started.
        host.get().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        open("wide", page + "news.html?win_direction=landscape")
        assertEquals(1, served("/web/news.html").size)
        assertNull(nextStarted())

        val url = page + "news.html?win_direction=portrait"
        val raw = open("tall", url)
        // A portrait page under a landscape host is neither shown nor fetched;
        // WebViewOrienChangerActivity is started instead.
        assertFalse(raw.isShowing)
        assertEquals(1, served("/web/news.html").size)
        val intent = nextStarted()!!
        assertEquals(WebViewOrienChangerActivity::class.java.name, intent.component!!.className)
        MiHoYoWebview.show("tall")
        idle()
        // A second show does not start the screen again.
        assertNull(nextStarted())

        // Built from the started intent, the screen requests portrait and hides the navigation and
        // status bars.
        val screen = Robolectric.buildActivity(WebViewOrienChangerActivity::class.java, intent).setup().get()
        play()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)
        val hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Masking with hidden checks only these two flags; other visibility flags may also be set.
        assertEquals(hidden, screen.window.decorView.systemUiVisibility and hidden)
        // The screen shows its own copy of the page under the name WebViewOrienChangerActivity_0,
        // and that copy reports its finish.
        val copy = MiHoYoWebview.get("WebViewOrienChangerActivity_0")!!
        assertTrue(copy.isShowing)
        assertEquals(listOf("WebViewOrienChangerActivity_0 OnGetWebViewPageFinish $url"), unity("OnGetWebViewPageFinish")
            .filter { it.startsWith("WebViewOrienChangerActivity_0") })
        // Closing the copy's dialog finishes the screen.
        button(copy, null).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pagesAskThePushPermissionAndOpenItsSetting() {
        val view = open("push", page + "news.html").webView
        // The page's script interface is registered as messageHandlers; calling the bridge from
        // the test does what a call from the page would.
        val bridge = shadowOf(view).getJavascriptInterface("messageHandlers") as JsBridge
        bridge.checkPushPermissions("page.onPush")
        idle()
        // The answer is evaluated as the callback name applied to the notifications-enabled state.
        assertEquals("page.onPush(true)", shadowOf(view).lastEvaluatedJavascript)
        val notifications = host.get().getSystemService(NotificationManager::class.java)
        shadowOf(notifications).setNotificationsEnabled(false)
        bridge.checkPushPermissions("page.onPush")
        bridge.checkPushPermissions("alert(1);page.onPush")
        idle()
        // The callback name "alert(1);page.onPush" is not evaluated, so the last evaluated script
        // is still page.onPush(false).
        assertEquals("page.onPush(false)", shadowOf(view).lastEvaluatedJavascript)

        // An empty argument is accepted, and the settings screen opens for the host's package.
        bridge.openPushSetting("")
        val setting = nextStarted()!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, setting.action)
        assertEquals(host.get().packageName, setting.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    /** Opens the page's file chooser; the chooser screen and what the page finally got (a list per answer). */
    private fun chooser(got: MutableList<List<Uri>?>): WebViewFileChooserActivity {
        // Naming each dialog by how many answers got holds keeps every call's dialog distinct, for
        // example files0 and files1.
        val view = open("files" + got.size, page + "news.html").webView
        // Every answer is appended to got, a null answer as null, so the size of got counts the
        // answers.
        shadowOf(view).webChromeClient.onShowFileChooser(view, ValueCallback { got.add(it?.toList()) }, null)
        val intent = nextStarted()!!
        assertEquals(WebViewFileChooserActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebViewFileChooserActivity::class.java, intent).setup().get()
    }

    @Test
    fun fileChooserReturnsThePhotoOrTheCameraShot() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted up front, so neither choice goes through a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val got = mutableListOf<List<Uri>?>()
        var screen = chooser(got)
        // The expected visible texts, in view order: the title, then the three choices.
        assertEquals(listOf("Choose a file to upload", "Camera", "Photos", "Cancel"), texts(screen.window.decorView))
        val card = views(views(screen.window.decorView).filterIsInstance<FileChooserView>().single())
            .filterIsInstance<LinearLayout>()[1]
        assertEquals(1, card.getChildAt(2).layoutParams.height) // the divider between Camera and Photos
        press(screen.window.decorView, "Photos")
        // Photos starts ACTION_OPEN_DOCUMENT for a result; answering RESULT_OK with the photo's
        // URI sends exactly that URI and finishes the screen.
        val document = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, document.intent.action)
        val photo = File(app.filesDir, "photo.png")
        shadowOf(screen).receiveResult(document.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(listOf(Uri.fromFile(photo)), got.single())
        assertTrue(screen.isFinishing)

        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "Cam" } }
        // Camera needs an activity that answers ACTION_IMAGE_CAPTURE; with one registered, it
        // starts the capture with an EXTRA_OUTPUT URI under the authority checked below.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        screen = chooser(got)
        press(screen.window.decorView, "Camera")
        val shot = shadowOf(screen).nextStartedActivityForResult
        val output = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.landaRen.wd.mi.miHoYo.sdk.webview.fileprovider", output.authority)
        // A RESULT_OK with no data still sends the output URI given to the camera.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(output), got.last())
    }

    @Test
    fun deniedPermissionOffersTheSettingsAndCancelAnswersNothing() {
        val got = mutableListOf<List<Uri>?>()
        var screen = chooser(got)
        press(screen.window.decorView, "Camera")
        // Without CAMERA granted, choosing Camera requests it; the denial below is passed back
        // with requestCode 201.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        screen.onRequestPermissionsResult(201, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial shows TwoButtonDialog; Settings opens the app's details settings, answers the
        // page with null and finishes the screen.
        val dialog = ShadowDialog.getLatestDialog() as TwoButtonDialog
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Camera access is off", "Cancel", "Settings")))
        press(dialog.window!!.decorView, "Settings")
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(screen).nextStartedActivity.action)
        assertEquals(listOf(null), got)
        assertTrue(screen.isFinishing)

        screen = chooser(got)
        // Cancel answers null and finishes the screen.
        press(screen.window.decorView, "Cancel")
        assertEquals(listOf(null, null), got)
        assertTrue(screen.isFinishing)

        // An interrupted request answers with empty arrays.
        screen = chooser(got)
        press(screen.window.decorView, "Camera")
        screen.onRequestPermissionsResult(201, arrayOf(), intArrayOf())
        // Empty result arrays count as not granted: the page gets a third null answer and the
        // screen finishes.
        assertEquals(listOf(null, null, null), got)
        assertTrue(screen.isFinishing)
    }

    /** Documents named by their last path segment, with no file path; "none" has no row. */
    class Docs : QueryProvider() {
        /**
         * Every cursor handed out is kept, so the test can check that each one was closed.
         */
        val cursors = mutableListOf<Cursor>()
        /**
         * Only _display_name is offered: "a" gives the row "a", and "none" gives an empty cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("_display_name")).also { cursors.add(it) }
                .apply { if (uri.lastPathSegment != "none") addRow(arrayOf(uri.lastPathSegment)) }
    }

    @Test
    fun chosenDocumentsAreCopiedAndABrokenCopyIsNotSent() {
        val docs = Robolectric.setupContentProvider(Docs::class.java, "docs")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val view = open("docs", page + "news.html").webView
        val client = shadowOf(view).webChromeClient as WebViewChromeClient
        // Registers the content for uri, opens the chooser and feeds uri back as the pick; returns
        // what the page received, or null.
        fun choose(uri: Uri, content: InputStream): List<Uri>? {
            var got: List<Uri>? = null
            resolver.registerInputStream(uri, content)
            client.onShowFileChooser(view, ValueCallback { got = it?.toList() }, null)
            client.receivedFileValue(Intent().setData(uri), false)
            return got
        }
        // With or without a display name, the answer is one file holding the document's bytes.
        for (name in listOf("a", "none")) {
            val copy = choose(Uri.parse("content://docs/$name"), "png".byteInputStream()).orEmpty()
            assertEquals("png", File(copy.single().path!!).readText())
        }
        // Every cursor queried ends up closed, the empty one included.
        assertTrue(docs.cursors.all { it.isClosed })
        val broken = object : InputStream() { override fun read(): Int = throw IOException("gone") }
        // A stream that fails on its first read gives an empty answer list, not null.
        assertEquals(emptyList<Uri>(), choose(Uri.parse("content://docs/broken.png"), broken))
    }

    @Test
    fun preloadTakesItsPageFromThePrecacheConfig() {
        // Precache is off for this test only; the finally block resets it, so later tests get the
        // default again.
        StubServer.set("web.precache", "false")
        try {
            PreloadManager.load(host.get())
            // The preload finishes asynchronously, so the test waits until the preload web view
            // has a URL.
            assertTrue(awaitUntil { MiHoYoWebview.get("preload_webview_name")?.webView?.url != null })
            // The precache config request ends its query with client=2.
            assertTrue(served("/combo/box/api/config/sw/precache").single().query.endsWith("&client=2"))
            val url = MiHoYoWebview.get("preload_webview_name")!!.webView.url!!
            // With precache off, the page is sw.html with the game biz, the platform and
            // unregister=true, and the enabled flag is stored as false.
            assertTrue(url, url.startsWith(page + "sw.html?gameBiz=") && url.endsWith("&platform=android&unregister=true"))
            assertFalse(PreferenceTools.getBoolean(host.get(), "webview_config_enabled"))
        } finally {
            StubServer.set("web.precache", null)
        }
    }

    @Test
    fun webNamesAnswerMinusTenAndTheVolumeIsClamped() {
        invoke("web_show", "{}", 7)
        // A web_ name called with {} answers ret -10, both through callback id 7 and in the
        // returned text, where ret is a string.
        assertEquals(-10, answer(7)!!.getInt("ret"))
        assertTrue(ComboForUnity.invokeReturn("web_get", "{}").contains("\"ret\":\"-10\""))
        invoke("all_set_volume", "150")
        // A volume of 150 is clamped to 100.
        assertEquals(100, WebViewVolume.getWebViewVolume())
    }
}
