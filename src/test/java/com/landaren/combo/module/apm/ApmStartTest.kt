/*
 * Checks that config followed by start puts the crash and game log plugins on Astrolabe's APM. It
 * also checks that exactly one StartUpReport, carrying the configured game version, goes to
 * /apm/upload. A game log sent before the start never goes out, and a second apm_start with
 * everything off sends nothing more.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.gamelog_plugin.GameLogPlugin
import com.landaren.combo.UnityHostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** apm_config and apm_start, in a fresh app of their own (the monitor starts once per process). */
class ApmStartTest : UnityHostTest() {

    @Test
    fun configThenStartSetsUpThePluginsAndSendsTheStartUpReport() {
        // A game log before the start is dropped.
        invoke("apm_gamelog_report", """{"title":"early","log_type":"log","stack_trace":""}""")
        invoke("apm_config", """{"game_version":"2.0.1","symbol_id":"sym-9"}""")
        invoke("apm_start", """{"crash":true,"gamelog":true}""")

        val apm = Astrolabe.getAPM()!!
        assertNotNull(apm.getPlugin(CrashPlugin::class.java))
        assertNotNull(apm.getPlugin(GameLogPlugin::class.java))
        // The start-up report is sent asynchronously, so the test waits before taking its single
        // copy.
        assertTrue(awaitUntil { apmEvents("StartUpReport").isNotEmpty() })
        val (path, event) = apmEvents("StartUpReport").single()
        // Area "cn" (the app's symbol_upload_plugin_area) reports to the log_upload host.
        assertEquals("/apm/upload", path)
        val content = event.getJSONObject("uploadContent")
        assertEquals("2.0.1", content.getString("AppVersion"))
        assertEquals("demo-apm", content.getString("AppId"))
        assertEquals("cn", content.getString("Area"))
        assertEquals("release", content.getString("CompileType"))

        // A second start changes nothing; the early game log never went out.
        invoke("apm_start", """{"crash":false,"gamelog":false}""")
        // Still one start-up report and no game log report, so neither the second start nor the
        // early log sent anything.
        assertEquals(1, apmEvents("StartUpReport").size)
        assertTrue(apmEvents("APMReport").isEmpty())
    }
}
