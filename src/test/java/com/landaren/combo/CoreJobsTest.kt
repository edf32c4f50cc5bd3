/*
 * Drives the SDK's "all" and "info" calls through ComboForUnity on the Unity host that
 * UnityHostTest builds, then checks their effects on SDKInfo, on the stub server's recorded
 * requests and on the answers Unity received. Every test starts from the host that startHost
 * launches, and invoke idles the main looper so that main-thread answers are in place before the
 * assertions read them. Effects that come from background work are read through awaitUntil instead
 * of a single idle. The support-code tests (report interceptor, Kibana table, log control, AES)
 * call those classes directly and skip the call routing.
 */
package com.landaren.combo

import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.landaRen.support.db.sqlite.Selector
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.torvinor.ComboForUnity
import com.torvinor.framework.module.info.InfoModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.base.KibanaEntity
import com.torvinor.support.base.ReportInterceptor
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.basewebview.WebViewVolume
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import okio.Source
import okio.Timeout
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.Observer

/** The "all" and "info" jobs, the facade's init, the lifecycle and the support code under them (HTTP reports, Kibana, log control, crypto), through the Unity host. */
class CoreJobsTest : UnityHostTest() {

    /**
     * An unknown method on a known module prefix and an unknown info method both answer ret -10,
     * each on its own index.
     */
    @Test
    fun unknownNamesAnswerMinusTen() {
        invoke("all_game_init", "", 3)
        invoke("info_no_such_call", "", 4)
        assertEquals(-10, answer(3)!!.getInt("ret"))
        assertEquals(-10, answer(4)!!.getInt("ret"))
        // invokeReturn gives its answer as a return value, so the same -10 shows up inline as a
        // quoted string in the JSON it returns.
        assertTrue(ComboForUnity.invokeReturn("info_no_such_call", "").contains("\"ret\":\"-10\""))
    }

    /**
     * The stored id comes back form-encoded: the space in "dev 1" becomes "+".
     */
    @Test
    fun setDeviceIdIsReturnedUrlEncoded() {
        invoke("all_set_device_id", "dev 1")
        assertEquals("dev+1", ComboForUnity.invokeReturn("info_get_device_id", ""))
    }

    /**
     * all_set_env stores the env and also starts background work: a client config fetch, and a
     * Kibana log batch whose body names the call.
     */
    @Test
    fun setEnvPullsClientConfigAndStartsKibana() {
        invoke("all_set_env", "2")
        assertEquals(2, SDKInfo.envInfo.env)
        assertTrue(awaitUntil { served("combo_client_config").isNotEmpty() })
        // The 1000 ms step moves Robolectric's paused clock forward each round, so the batch timer
        // can come due.
        assertTrue(awaitUntil(1000) { served("common/h5log/log/batch").any { it.body.contains("all_set_env") } })
    }

    /**
     * The JSON form sets env and game_biz in one call, and the config request then carries
     * biz=biz_test in its query.
     */
    @Test
    fun setEnvAndGameBizUsesBoth() {
        invoke("all_set_env_and_gamebiz", """{"env":"1","game_biz":"biz_test"}""")
        assertEquals(1, SDKInfo.envInfo.env)
        assertEquals("biz_test", SDKInfo.gameBiz())
        assertTrue(awaitUntil { served("combo_client_config").any { it.query.contains("biz=biz_test") } })
    }

    /**
     * The number 30 passes through to WebViewVolume unchanged.
     */
    @Test
    fun setVolumeReachesTheWebView() {
        invoke("all_set_volume", "30")
        assertEquals(30, WebViewVolume.getWebViewVolume())
    }

    @Test
    fun setLanguageLoadsTheTextsOfTheLanguageLoginAllows() {
        // The login module's interceptor hands every set_language on as zh-cn.
        invoke("info_set_language", "en")
        // Both the info_ and all_ forms are sent with "en". Yet the stored language ends as zh-cn,
        // and the "agree" text resolves to that language's string.
        invoke("all_set_language", "en")
        assertEquals("zh-cn", SDKInfo.callerInfo.language)
        assertEquals("同意", BaseInfo.instance.getString("agree"))
    }

    @Test
    fun setLanguageWithoutParamsStoresTheRegionDefault() {
        SDKInfo.callerInfo.language = "en"
        // Calls the InfoModule dispatcher directly with null params and index -1. The en that was
        // set beforehand is replaced by the default zh-cn.
        InfoModule.Dispatcher.invoke("set_language", null, -1)
        assertEquals("zh-cn", SDKInfo.callerInfo.language)
    }

    @Test
    fun infoSettersAreRead() {
        invoke("info_set_game_version", "1.2.3")
        // Index 5 is given so that answer(5) can show that this setter sends no answer to Unity.
        invoke("info_set_full_game_version", "1.2.3.4", 5)
        // One game_parameters JSON feeds both SDKInfo.game() and SDKInfo.gameBiz().
        invoke("info_set_game_parameters", """{"game":"g1","game_biz":"g1_cn"}""")
        assertEquals("1.2.3", SDKInfo.callerInfo.gameVersion)
        assertEquals("g1", SDKInfo.game())
        assertEquals("g1_cn", SDKInfo.gameBiz())
        assertEquals(null, answer(5))
    }

    @Test
    fun channelIdsComeFromTheSettings() {
        // No setter is called first, so both ids are the value read from the settings, "1".
        assertEquals("1", ComboForUnity.invokeReturn("info_get_channel_id", ""))
        assertEquals("1", ComboForUnity.invokeReturn("info_get_sub_channel_id", ""))
    }

    @Test
    fun facadeInitSetsEnvGameBizAndLanguage() {
        // The facade init sets env, game biz and language in one call, without going through
        // ComboForUnity.
        MHYCombo.init(0, "biz_facade", "en")
        assertEquals(0, SDKInfo.envInfo.env)
        assertEquals("biz_facade", SDKInfo.gameBiz())
        assertEquals("en", SDKInfo.callerInfo.language)
    }

    /** One call through a ReportInterceptor to an answer made on the spot; gives the response and the report. */
    private fun reported(body: ResponseBody): Pair<Response, Map<*, *>> {
        val reports = ArrayList<Map<String, Any>>()
        // The ReportInterceptor is added first, so it wraps the second interceptor. That one
        // builds a 200 JSON response on the spot, carrying Set-Cookie, and never touches the
        // network.
        val client = OkHttpClient.Builder()
            .addInterceptor(object : ReportInterceptor() {
                override fun callbackReport(reportDataMap: MutableMap<String, Any>) { reports.add(reportDataMap) }
            })
            .addInterceptor { Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Content-Type", "application/json").header("Set-Cookie", "sid=1").body(body).build() }
            .build()
        // The request carries one plain header (platform) and two credential headers
        // (Authorization, Cookie), so the report shows which of them it keeps.
        val request = Request.Builder().url("http://127.0.0.1:18765/combo/granter/api/getConfig")
            .header("platform", "true").header("Authorization", "Bearer t").header("Cookie", "sid=1").build()
        // Kotlin evaluates the left side of "to" first, so execute runs before reports is read.
        // single() fails unless exactly one report was made.
        return client.newCall(request).execute() to reports.single()["http_info"] as Map<*, *>
    }

    @Test
    fun reportedHttpLeavesCredentialsOut() {
        // The body is never read, so the response is closed explicitly.
        val (response, info) = reported("{}".toResponseBody())
        response.close()
        // Only platform survives from the request headers and only content-type, lowercased, from
        // the response headers. Authorization, Cookie and Set-Cookie are left out.
        assertEquals(setOf("platform"), (info["request_headers"] as Map<*, *>).keys)
        assertEquals(setOf("content-type"), (info["response_headers"] as Map<*, *>).keys)
    }

    @Test
    fun aResponseWhoseBodyBreaksWhileReportedStillReachesTheCaller() {
        // This source throws on its very first read, so the body cannot be read at all.
        val broken = object : Source {
            override fun read(sink: Buffer, byteCount: Long): Long = throw IOException("reset")
            override fun timeout() = Timeout.NONE
            override fun close() {}
        }
        val (response, info) = reported(broken.buffer().asResponseBody())
        assertEquals(200, response.code)
        // The read failure ends up in the report's exception_message, while the caller still gets
        // the 200 response.
        assertTrue((info["exception_message"] as String).contains("reset"))
    }

    @Test
    fun aFullKibanaTableDropsItsOldestEntries() {
        val kibana = KibanaDataReport.instance
        // Fills the table with 1000 rows, n = 0 through 999, before one more report arrives.
        repeat(1000) { n -> kibana.dbUtils.saveOrUpdate(KibanaEntity().apply { data = "{\"n\":$n}" }) }
        kibana.report(mapOf("n" to "new"))
        // Reads every stored row again on each call, so awaitUntil sees new writes.
        fun stored() = kibana.dbUtils.findAll(Selector.from(KibanaEntity::class.java)).map { it.data }
        assertTrue(awaitUntil { stored().any { it!!.contains("new") } })
        // Once the new row is stored, row 0 is gone but row 300 is still there: some of the oldest
        // rows are dropped, but fewer than 301.
        assertFalse(stored().contains("{\"n\":0}"))
        assertTrue(stored().contains("{\"n\":300}"))
    }

    /** The log-control provider of another app, answering with no rows. */
    class LogControl : QueryProvider() {
        /**
         * Keeps every cursor it hands out so the test can check that it was closed. Each cursor
         * has the single column combo_log and no rows.
         */
        val cursors = mutableListOf<Cursor>()
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("combo_log")).also { cursors.add(it) }
    }

    @Test
    fun logControlCursorIsClosed() {
        // The provider is registered under the authority that ComboLog queries. With no rows,
        // ComboLog.init returns false, and the single cursor it got must be closed.
        val control = Robolectric.setupContentProvider(LogControl::class.java, "com.torvinor.framework.control")
        assertFalse(ComboLog.init(RuntimeEnvironment.getApplication(), "TorviNor"))
        assertTrue(control.cursors.single().isClosed)
    }

    @Test
    fun aFailedEncryptionIsNoCiphertext() {
        // The crypto library is absent here, so encryption fails.
        assertNull(AESUtils.encrypt("secret"))
    }

    @Test
    fun lifecycleAndForegroundReachTheSdk() {
        val seen = ArrayList<ActivityStatus>()
        // The activity observer records each ActivityStatus, and the application callback records
        // background and foreground.
        val observer = Observer { _, arg -> seen.add(arg as ActivityStatus) }
        LifecycleManager.registerActivityObserver(observer)
        val app = ArrayList<String>()
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onBackground() { app.add("background") }
            override fun onForeground() { app.add("foreground") }
        })
        // pause and stop, then start and resume, should give four activity statuses in that order
        // and exactly one background followed by one foreground.
        host.pause().stop()
        host.start().resume()
        // Unregistered before asserting, so later lifecycle changes no longer add to seen.
        LifecycleManager.unregisterActivityObserver(observer)
        assertEquals(listOf(ActivityStatus.ON_PAUSE, ActivityStatus.ON_STOP, ActivityStatus.ON_START, ActivityStatus.ON_RESUME), seen)
        assertEquals(listOf("background", "foreground"), app)
    }
}
