/*
 * Runs the SDK under the Unreal host, with ShadowNativeActivity installed as a Robolectric shadow.
 * startHost loads the engine, starts the server and clears the engine's messages, then launches
 * TorviNorActivity and takes the bridge from TransferBridgeFactory. Calls go through that bridge
 * and the main looper is idled after each. Answers are read back from the messages the engine
 * received, where a JSON payload follows the OnGetInvokeResponse method name.
 */
package com.landaren.combo

import android.os.Looper
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.torvinor.example.ShadowNativeActivity
import com.torvinor.stub.StubServer
import com.torvinor.stub.UnrealEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Observer

/** The Unreal host: its TorviNorActivity and ComboForUnreal, answers through the engine's native UnrealSendMessage. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowNativeActivity::class])
class UnrealHostTest {
    private lateinit var host: org.robolectric.android.controller.ActivityController<TorviNorActivity>
    private lateinit var unreal: ComboForUnreal

    @Before
    fun startHost() {
        UnrealEngine.load()
        StubServer.start()
        UnrealEngine.clearMessages()
        host = Robolectric.buildActivity(TorviNorActivity::class.java).setup()
        // The cast fails setup if the factory hands out any bridge other than ComboForUnreal.
        unreal = com.landaren.combo.bridge.TransferBridgeFactory.loadITransferBridge() as ComboForUnreal
    }

    private fun invoke(name: String, params: String, index: Int) {
        unreal.invoke(name, params, index)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the JSON after the method name, keeps the last entry for the index, and parses its
     * data string. last() throws if nothing matched.
     */
    private fun answer(index: Int) = UnrealEngine.messages()
        .filter { it.startsWith("MiHoYoSDK OnGetInvokeResponse ") }
        .map { JSONObject(it.substringAfter("OnGetInvokeResponse ")) }
        .last { it.getInt("index") == index }
        .let { JSONObject(it.getString("data")) }

    @Test
    fun loginAndUnknownNamesAnswerOnUnreal() {
        StubServer.set("ua.major", "0") // the agreement counts as read: login answers without its screen
        invoke("login_init", "{}", 1)
        invoke("all_no_such", "{}", 2)
        assertEquals(0, answer(1).getInt("ret"))
        assertEquals(-10, answer(2).getInt("ret"))
        invoke("login_login", "", 3)
        // login_login answers from background work, so this loop polls in real time for up to 10
        // s, idling the looper each round, until a message with index 3 appears.
        val end = System.currentTimeMillis() + 10_000
        while (UnrealEngine.messages().none { it.contains("\"index\":3") } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The open_id checked is the one the stub server's login returns.
        assertEquals("100000001", answer(3).getJSONObject("data").getString("open_id"))
    }

    @Test
    fun setEnvNeedsTheGameActivityAndReturnsAnswer() {
        // Index -1 is used for this setup call; the invokeReturn calls below answer at once.
        invoke("all_set_env_and_gamebiz", """{"env":"0","game_biz":"unreal_cn"}""", -1)
        assertEquals("1", unreal.invokeReturn("info_get_channel_id", ""))
        assertTrue(unreal.invokeReturn("launch_get_disk_free_space", "").toLong() > 0)
        // An empty call name answers a JSON with ret "-10".
        assertEquals("-10", JSONObject(unreal.invokeReturn("", "")).getString("ret"))
    }

    @Test
    fun lifecycleIsForwarded() {
        val seen = ArrayList<ActivityStatus>()
        val observer = Observer { _, arg -> seen.add(arg as ActivityStatus) }
        LifecycleManager.registerActivityObserver(observer)
        // restart puts ON_RESTART between ON_STOP and ON_START, ahead of the start and resume.
        host.pause().stop().restart().resume()
        LifecycleManager.unregisterActivityObserver(observer)
        assertEquals(
            listOf(ActivityStatus.ON_PAUSE, ActivityStatus.ON_STOP, ActivityStatus.ON_RESTART, ActivityStatus.ON_START, ActivityStatus.ON_RESUME),
            seen
        )
    }
}
