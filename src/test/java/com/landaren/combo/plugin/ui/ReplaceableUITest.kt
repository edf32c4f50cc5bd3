/*
 * Drives the SDK's replaceable screens through the Unity host and checks what reaches the engine:
 * each test registers or shows a screen, then reads the OnShowUI, OnUpdateUI and OnCloseUI
 * messages Unity got and the invoke answers by their index. The `ui` and `element` helpers parse
 * those messages down to the element_data entries. Each entry's action_index is fed back through
 * ui_plugin_do_action to run that element's action. Back presses and activity results go through
 * the host activity and reach a screen's listener only while that screen is still shown.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The "ui" module through the Unity host: SDK screens the engine draws, their actions, back key and results. */
class ReplaceableUITest : UnityHostTest() {

    /** The last [method] message Unity got on the SDK's UI object for [event]. */
    private fun ui(method: String, event: String) = unity(method)
        .map { it.split(" ", limit = 3) }
        .filter { it[0].endsWith("SDKUIEvent") }
        .map { JSONObject(it[2]) }
        .lastOrNull { it.getString("event_name") == event }

    /**
     * Picks the one entry of the message's element_data array with the given id; single fails the
     * test when none or more than one match, and a null message fails at once on the !!.
     */
    private fun element(message: JSONObject?, id: String): JSONObject {
        val all = message!!.getJSONArray("element_data")
        return (0 until all.length()).map { all.getJSONObject(it) }.single { it.getString("id") == id }
    }

    /** Registers an engine-drawn UI [name] with an element "[name].Ok" whose action answers with the params' "v". */
    private fun engineUI(name: String) {
        // The answer to index 0 is never read; the host call makes the name engine-drawn before an
        // element is added to its interface event.
        invoke("ui_plugin_register", """{"event_name":"$name"}""", 0)
        // The action gets the params JSON and a callback: with a "v" key it succeeds with that
        // string, otherwise it fails with -3 and the exception "no v", which the do_action test
        // reads back as ret and msg.
        ReplaceableUIManager.getInterfaceEvent(name).elementsManager().registerElement(
            ComboElementFactory.baseElement("$name.Ok", { json, cb ->
                if (json.has("v")) cb?.onSuccess(json.getString("v")) else cb?.onFailed(-3, Exception("no v"))
            }, "OK", true, "hint", 0)
        )
    }

    /**
     * Sends a full back press, down then up, to the host activity and runs what was posted; it
     * returns what dispatching the down event gave, which tells whether the press was taken.
     */
    private fun backKey(): Boolean {
        val down = host.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        host.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        return down
    }

    @Test
    fun registeredConfirmIsDrawnByTheEngineAndItsButtonsAct() {
        // Login is initialised first; the logout with index 3 is what should bring up the
        // Common.Confirm registered just before it.
        invoke("login_init", "{}", 1)
        invoke("ui_plugin_register", """{"event_name":"Common.Confirm"}""", 2)
        invoke("login_logout", "{}", 3)

        val shown = ui("OnShowUI", "Common.Confirm")
        assertTrue(element(shown, "Common.Confirm.Notice").getBoolean("visible"))
        val left = element(shown, "Common.Confirm.LeftButton")
        // The left button carries exactly these five keys and no hint_text, unlike the element
        // engineUI builds.
        assertEquals(setOf("id", "text", "visible", "action_index", "is_check"), left.keys().asSequence().toSet())
        // No activity was started, so the confirm exists only as the engine's drawing.
        assertNull(shadowOf(host.get()).nextStartedActivity)

        // Sending back the left button's own action_index acts on it: the close message must equal
        // the show message, and the pending logout then answers -105.
        invoke("ui_plugin_do_action", """{"event_name":"Common.Confirm","action_index":${left.getInt("action_index")}}""", 4)
        assertEquals(shown.toString(), ui("OnCloseUI", "Common.Confirm").toString())
        assertEquals(-105, answer(3)!!.getInt("ret"))
    }

    @Test
    fun doActionAnswersWhatTheElementsActionGives() {
        engineUI("Test.Action")
        ReplaceableUIManager.showUserInterface("Test.Action")
        val ok = element(ui("OnShowUI", "Test.Action"), "Test.Action.Ok")
        assertEquals("hint", ok.getString("hint_text"))
        val index = ok.getInt("action_index")

        // Index 5 passes action_params as a JSON string holding v and index 6 passes none, so the
        // action takes both branches: ret 0 with msg "done", and ret -3 with the exception's
        // message.
        invoke("ui_plugin_do_action", """{"event_name":"Test.Action","action_index":$index,"action_params":"{\"v\":\"done\"}"}""", 5)
        invoke("ui_plugin_do_action", """{"event_name":"Test.Action","action_index":$index}""", 6)
        assertEquals(0, answer(5)!!.getInt("ret"))
        assertEquals("done", answer(5)!!.getString("msg"))
        assertEquals(-3, answer(6)!!.getInt("ret"))
        assertEquals("no v", answer(6)!!.getString("msg"))
        ReplaceableUIManager.closeUserInterface("Test.Action")
    }

    @Test
    fun updateAndCloseReachTheEngineAndReRegisteringKeepsTheElements() {
        engineUI("Test.Update")
        // Registering the same name a second time must keep the element engineUI added, as the
        // "OK" text in the show message proves.
        invoke("ui_plugin_register", """{"event_name":"Test.Update"}""", 0)
        ReplaceableUIManager.showUserInterface("Test.Update")
        assertEquals("OK", element(ui("OnShowUI", "Test.Update"), "Test.Update.Ok").getString("text"))

        val changed = ComboElementFactory.baseElement("Test.Update.Ok", { _, _ -> }, "Later", false, null, 0)
        val unknown = ComboElementFactory.baseElement("Test.Update.None", { _, _ -> }, "x", true, null, 0)
        // One element has a registered id and one does not; the update message carries only the
        // registered one, with its new text and visibility.
        ReplaceableUIManager.getInterfaceEvent("Test.Update").updateUI(listOf(changed, unknown))
        val update = ui("OnUpdateUI", "Test.Update")!!
        assertEquals(1, update.getJSONArray("element_data").length())
        assertEquals("Later", element(update, "Test.Update.Ok").getString("text"))
        assertFalse(element(update, "Test.Update.Ok").getBoolean("visible"))

        // The close message carries the element as updated, not as it was at show time.
        ReplaceableUIManager.closeUserInterface("Test.Update")
        assertEquals("Later", element(ui("OnCloseUI", "Test.Update"), "Test.Update.Ok").getString("text"))
    }

    @Test
    fun backKeyGoesToTheTopScreenOnlyWhileOneIsShown() {
        engineUI("Test.Back")
        var backs = 0
        // The listener counts the press and closes the screen, so a later press finds no screen to
        // go to.
        ReplaceableUIManager.getInterfaceEvent("Test.Back").registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                backs++
                ReplaceableUIManager.closeUserInterface("Test.Back")
            }
        })
        // Shown twice, closed once: the screen is gone and the back key is the game's again.
        ReplaceableUIManager.showUserInterface("Test.Back")
        ReplaceableUIManager.showUserInterface("Test.Back")
        // The first press is taken by the screen: the listener ran once, one close reached Unity,
        // and the activity keeps running.
        assertTrue(backKey())
        assertEquals(1, backs)
        assertEquals(1, unity("OnCloseUI").size)
        assertFalse(host.get().isFinishing)

        // With no screen shown the press reaches the activity, which finishes, and the listener
        // does not run again.
        backKey()
        assertEquals(1, backs)
        assertTrue(host.get().isFinishing)
    }

    @Test
    fun activityResultsReachTheTopScreen() {
        engineUI("Test.Result")
        val results = ArrayList<String>()
        ReplaceableUIManager.getInterfaceEvent("Test.Result").registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                results.add("$requestCode $resultCode ${data?.getStringExtra("k")}")
            }
        })
        ReplaceableUIManager.showUserInterface("Test.Result")
        // Result 7 arrives while the screen is shown and reaches its listener; result 8 comes
        // after the close and does not, so the set holds only "7 -1 v" (RESULT_OK is -1).
        host.get().onActivityResult(7, Activity.RESULT_OK, Intent().putExtra("k", "v"))
        ReplaceableUIManager.closeUserInterface("Test.Result")
        host.get().onActivityResult(8, Activity.RESULT_OK, null)
        assertEquals(setOf("7 -1 v"), results.toSet())
    }

    @Test
    fun badCallsGetNoActionAndUnknownNamesMinusTen() {
        engineUI("Test.Bad")
        ReplaceableUIManager.showUserInterface("Test.Bad")
        val index = element(ui("OnShowUI", "Test.Bad"), "Test.Bad.Ok").getInt("action_index")
        // Bad calls: an index 100 past the real one, no index, no event_name, and a register with
        // no name; none of indexes 11 to 14 gets an answer.
        invoke("ui_plugin_do_action", """{"event_name":"Test.Bad","action_index":${index + 100},"action_params":"{\"v\":1}"}""", 11)
        invoke("ui_plugin_do_action", """{"event_name":"Test.Bad","action_params":"{\"v\":1}"}""", 12)
        invoke("ui_plugin_do_action", """{"action_index":$index,"action_params":"{\"v\":1}"}""", 13)
        invoke("ui_plugin_register", "{}", 14)
        // A name nothing registered, and one the SDK draws itself (a default UI, no action indexes).
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<IUILifecycle>("Test.Native") {
            override fun getLifecyclePresenter() = IUILifecycle.NONE
            override fun show() {}
            override fun close() {}
        })
        // An unknown name and a default-drawn one are both dropped without an answer.
        invoke("ui_plugin_do_action", """{"event_name":"Test.None","action_index":$index}""", 16)
        invoke("ui_plugin_do_action", """{"event_name":"Test.Native","action_index":$index}""", 17)
        invoke("ui_no_such_call", "{}", 15)
        // Only the unknown call name, index 15, sent an OnGetInvokeResponse.
        assertEquals(listOf(15), unity("OnGetInvokeResponse").map { JSONObject(it.split(" ", limit = 3)[2]).getInt("index") })
        assertEquals(-10, answer(15)!!.getInt("ret"))
        // On the returning path ui_plugin_register is not known either and gives ret -10 as a
        // quoted string.
        assertTrue(ComboForUnity.invokeReturn("ui_plugin_register", "{}").contains("\"ret\":\"-10\""))
        ReplaceableUIManager.closeUserInterface("Test.Bad")
    }
}
