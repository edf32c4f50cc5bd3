/*
 * Checks the apm_ jobs once the monitor is configured and started: game log reports, the user id,
 * crash capture with custom keys, removal of unsent crash records, and unknown job names. Before
 * each test, startApm configures and starts the monitor, then clears StubServer's request log.
 * Each test therefore sees only its own uploads through apmEvents. Crashes come from
 * apm_crash_in_java and go to the default uncaught-exception handler. The handler leaves a
 * tombstone that is uploaded as a CrashLog event.
 */
package com.landaren.combo.module.apm

import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import xcrash.TombstoneManager
import java.util.Base64

/** The apm jobs after the start: game logs, the user id, crash capture and its records, unknown names. */
class ApmJobsTest : UnityHostTest() {

    @Before
    fun startApm() {
        invoke("apm_config", """{"game_version":"3.1","symbol_id":"sym-3"}""")
        invoke("apm_start", """{"crash":true,"gamelog":true}""")
        // Drops the start-up traffic, so event lists hold only what each test sends.
        StubServer.clearRequests()
    }

    /** The crash as Android hands a main-thread exception on: to the default uncaught-exception handler. */
    private fun crash(message: String) {
        // The job must throw a RuntimeException, which goes to the default handler. A job that
        // returns normally fails the test instead.
        try {
            invoke("apm_crash_in_java", message)
        } catch (e: RuntimeException) {
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), e)
            return
        }
        throw AssertionError("apm_crash_in_java did not throw")
    }

    /**
     * Keeps the CrashLog events whose base64 dump contains the message, so records of other
     * crashes are ignored. The MIME decoder is used because it accepts line breaks in the dump.
     */
    private fun crashLogs(message: String) = apmEvents("CrashLog").map { it.second }
        .filter { String(Base64.getMimeDecoder().decode(it.getString("dump"))).contains(message) }

    @Test
    fun gamelogReportReachesTheServerAsAGameLogEvent() {
        // priority 1 marks the report as high priority. The custom data is a JSON string whose
        // values come back as strings, so hp 3 becomes "3".
        invoke("apm_gamelog_report", """{"title":"NRE","log_type":"exception","stack_trace":"at A.B()","priority":1,
            |"gamelog_custom_data":"{\"scene\":\"lobby\",\"hp\":3}"}""".trimMargin())
        // No priority and custom data that is no JSON object: normal priority, no CustomData.
        invoke("apm_gamelog_report", """{"title":"plain","log_type":"log","stack_trace":"","gamelog_custom_data":"x"}""")
        // Both reports are sent asynchronously, so the test waits for two.
        assertTrue(awaitUntil { apmEvents("APMReport").size == 2 })
        val events = apmEvents("APMReport").map { it.second.getJSONObject("uploadContent") }
        val high = events.single { it.getJSONObject("PluginData").getString("Title") == "NRE" }
        assertEquals(100011, apmEvents("APMReport")[0].second.getInt("eventId"))
        val data = high.getJSONObject("PluginData")
        assertEquals("exception", data.getString("LogType"))
        assertEquals("at A.B()", data.getString("StackTrace"))
        assertTrue(data.getBoolean("IsHighPriority"))
        assertEquals("Unity", data.getString("EngineType"))
        assertEquals("lobby", high.getJSONObject("CustomData").getString("scene"))
        assertEquals("3", high.getJSONObject("CustomData").getString("hp"))
        val plain = events.single { it.getJSONObject("PluginData").getString("Title") == "plain" }
        assertFalse(plain.getJSONObject("PluginData").getBoolean("IsHighPriority"))
        assertFalse(plain.has("CustomData"))
    }

    @Test
    fun setUserIdIsInTheNextReports() {
        invoke("apm_set_user_id", "player-42")
        invoke("apm_gamelog_report", """{"title":"t","log_type":"log","stack_trace":""}""")
        assertTrue(awaitUntil { apmEvents("APMReport").isNotEmpty() })
        val appInfo = apmEvents("APMReport")[0].second.getJSONObject("uploadContent").getJSONObject("AppInfo")
        assertEquals("player-42", appInfo.getString("UserId"))
        assertEquals("3.1", appInfo.getString("AppVersion"))
    }

    @Test
    fun crashInJavaWritesTheTombstoneWithTheCustomKeysAndUploadsIt() {
        invoke("apm_set_user_id", "u-7")
        invoke("apm_crash_add_custom_key_value", """{"key":"level","value":7}""")
        // The second value for level replaces the first, and the null value for zone is written as
        // an empty string.
        invoke("apm_crash_add_custom_key_value", """{"key":"level","value":8}""")
        invoke("apm_crash_add_custom_key_value", """{"key":"zone","value":null}""")
        crash("boom-1")

        assertTrue(awaitUntil { crashLogs("boom-1").isNotEmpty() })
        val event = crashLogs("boom-1")[0]
        assertEquals(100003, event.getInt("eventId"))
        val dump = String(Base64.getMimeDecoder().decode(event.getString("dump")))
        // The decoded dump carries the crash type, the exception, and the user and symbol ids set
        // before the crash.
        assertTrue(dump.contains("Crash type: 'java'"))
        assertTrue(dump.contains("java.lang.RuntimeException: boom-1"))
        assertTrue(dump.contains("UserId: 'u-7'"))
        assertTrue(dump.contains("SymbolId: 'sym-3'"))
        assertTrue(dump.contains("CustomData: '{"))
        assertTrue(dump.contains("\"level\":\"8\""))
        assertTrue(dump.contains("\"zone\":\"\""))
        assertTrue(dump.contains("\"PageHistory\":\"com.landaren.torvinor.TorviNorActivity\""))
        val content = event.getJSONObject("uploadContent")
        assertEquals("CrashPlugin", content.getJSONObject("APMInfo").getString("PluginName"))
        assertEquals("sym-3", content.getJSONObject("PluginData").getString("SymbolId"))
        // Sent: the tombstone is gone.
        assertTrue(awaitUntil { TombstoneManager.getAllTombstones().isEmpty() })
    }

    @Test
    fun deleteUnsentDumpRemovesTheTombstonesTheServerRefused() {
        // Status 503 makes the upload fail, so the tombstone stays; the sleep gives the failed
        // upload time to finish before the count. The finally block clears the status for other
        // tests.
        StubServer.set("apm.status", "503")
        try {
            crash("boom-2")
            assertTrue(awaitUntil { crashLogs("boom-2").isNotEmpty() })
            Thread.sleep(300)
            assertEquals(1, TombstoneManager.getAllTombstones().size)
            // Deleting unsent dumps removes the refused tombstone at once.
            invoke("apm_crash_delete_unsent_dump", "")
            assertEquals(0, TombstoneManager.getAllTombstones().size)
        } finally {
            StubServer.set("apm.status", null)
        }
    }

    @Test
    fun unknownNamesAnswerMinusTen() {
        // Unknown names under the apm-crash_, apm-gamelog_ and apm_ prefixes each answer -10.
        // invokeReturn gives the same code as a string.
        invoke("apm-crash_no_such_call", "{}", 5)
        invoke("apm-gamelog_no_such_call", "{}", 6)
        invoke("apm_no_such_call", "{}", 7)
        assertEquals(-10, answer(5)!!.getInt("ret"))
        assertEquals(-10, answer(6)!!.getInt("ret"))
        assertEquals(-10, answer(7)!!.getInt("ret"))
        assertTrue(ComboForUnity.invokeReturn("apm-crash_no_such_call", "").contains("\"ret\":\"-10\""))
        // The handled names answer nothing.
        invoke("apm_set_user_id", "x", 8)
        assertEquals(null, answer(8))
    }
}
