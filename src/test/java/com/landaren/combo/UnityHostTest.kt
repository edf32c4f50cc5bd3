/*
 * Provides the shared Robolectric harness for tests that drive the SDK as a Unity game does.
 * Before each test, startHost starts the stub server, clears its recorded requests and Unity's
 * received messages, and then launches the engine activity. Tests send a named call through
 * invoke, which runs the main looper afterwards, and read results through answer, unity and
 * served. awaitUntil covers work that finishes on other threads. The view helpers walk a screen's
 * hierarchy to find and click texts, opened turns the activity the SDK asked to start into a
 * running one, and QueryProvider is a minimal content provider for tests to subclass.
 */
package com.landaren.combo

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landaren.torvinor.ComboForUnity
import com.landaren.torvinor.TorviNorActivity
import com.torvinor.stub.StubServer
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The Unity host as a game runs it: the app (ComboApplication) started by Robolectric, the engine's
 * TorviNorActivity launched, the stand-in server running; calls go through ComboForUnity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class UnityHostTest {
    /**
     * Controller of the launched activity; tests drive lifecycle changes through it, for example
     * host.pause().stop().
     */
    lateinit var host: ActivityController<TorviNorActivity>

    @Before
    fun startHost() {
        StubServer.start()
        // Cleared after start, so served() sees only this test's requests.
        StubServer.clearRequests()
        UnityPlayer.clearMessages()
        // setup() takes the activity through create, start and resume.
        host = Robolectric.buildActivity(TorviNorActivity::class.java).setup()
    }

    /**
     * The index defaults to 1. The looper is idled after the call so main-thread answers arrive
     * before the caller asserts.
     */
    fun invoke(name: String, params: String = "", index: Int = 1) {
        ComboForUnity.invoke(name, params, index)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until [done] holds, for answers that wait on background work; each round moves the
     * clock on by [stepMs] so timers (the report rounds) come due.
     */
    fun awaitUntil(stepMs: Long = 0, done: () -> Boolean): Boolean {
        // Gives up after 10 s of real time and returns false; callers wrap the result in
        // assertTrue.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(stepMs, TimeUnit.MILLISECONDS)
            if (done()) return true
            // The real sleep gives background threads time to progress between rounds.
            Thread.sleep(20)
        }
        return false
    }

    /** The messages Unity got for [method], each "obj method msg". */
    fun unity(method: String) = UnityPlayer.messages().filter { it.split(" ", limit = 3)[1] == method }

    /** The {ret,msg,data} answer Unity got on OnGetInvokeResponse for [index], or null. */
    fun answer(index: Int = 1): JSONObject? = unity("OnGetInvokeResponse")
        .map { JSONObject(it.split(" ", limit = 3)[2]) }
        .lastOrNull { it.getInt("index") == index }
        ?.let { JSONObject(it.getString("data")) }

    /**
     * Matches by substring, so a fragment such as "ping2" selects the full path.
     */
    fun served(pathPart: String) = StubServer.requests().filter { it.path.contains(pathPart) }

    /** [view] and every view under it, parents first. */
    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Texts come in the order views gives, parents first.
     */
    fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    fun texts(screen: Activity) = texts(screen.window.decorView)

    /** Clicks the first text view under [root] showing [text] (with [up], the nearest clickable view holding it), then idles. */
    fun click(root: View, text: String, up: Boolean = false) {
        // first() throws if no text view shows exactly this text.
        var target: View = views(root).filterIsInstance<TextView>().first { it.text.toString() == text }
        // With up, climbs through the parents until it reaches a clickable one.
        while (up && !target.isClickable) target = target.parent as View
        target.performClick()
        idle()
    }

    fun click(screen: Activity, text: String, up: Boolean = false) = click(screen.window.decorView, text, up)

    /** Waits for the screen the SDK starts (after the server's answer) and opens it as Android would. */
    fun opened(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Fails the test if no activity start is recorded within awaitUntil's limit.
        assertTrue(awaitUntil { shadowOf(app).peekNextStartedActivity() != null })
        // Reading nextStartedActivity consumes the recorded intent, so a second opened() waits for
        // a new start.
        val intent = shadowOf(app).nextStartedActivity
        // Builds the class named in the intent's component with that same intent, so the screen
        // sees the SDK's extras.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }
}

/** A content provider of another app that only answers queries. */
abstract class QueryProvider : ContentProvider() {
    /**
     * Creation always succeeds. The write methods answer null or 0, since only query is given a
     * body by subclasses.
     */
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
