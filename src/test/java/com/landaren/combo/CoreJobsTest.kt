package com.landaren.combo

import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.torvinor.ComboForUnity
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.basewebview.WebViewVolume
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Observer

/** The "all" and "info" jobs, the facade's init, and the lifecycle, through the Unity host. */
class CoreJobsTest : UnityHostTest() {

    @Test
    fun unknownNamesAnswerMinusTen() {
        invoke("all_game_init", "", 3)
        invoke("info_no_such_call", "", 4)
        assertEquals(-10, answer(3)!!.getInt("ret"))
        assertEquals(-10, answer(4)!!.getInt("ret"))
        assertTrue(ComboForUnity.invokeReturn("info_no_such_call", "").contains("\"ret\":\"-10\""))
    }

    @Test
    fun setDeviceIdIsReturnedUrlEncoded() {
        invoke("all_set_device_id", "dev 1")
        assertEquals("dev+1", ComboForUnity.invokeReturn("info_get_device_id", ""))
    }

    @Test
    fun setEnvPullsClientConfigAndStartsKibana() {
        invoke("all_set_env", "2")
        assertEquals(2, SDKInfo.envInfo.env)
        assertTrue(awaitUntil { served("combo_client_config").isNotEmpty() })
        assertTrue(awaitUntil(1000) { served("common/h5log/log/batch").any { it.body.contains("all_set_env") } })
    }

    @Test
    fun setEnvAndGameBizUsesBoth() {
        invoke("all_set_env_and_gamebiz", """{"env":"1","game_biz":"biz_test"}""")
        assertEquals(1, SDKInfo.envInfo.env)
        assertEquals("biz_test", SDKInfo.gameBiz())
        assertTrue(awaitUntil { served("combo_client_config").any { it.query.contains("biz=biz_test") } })
    }

    @Test
    fun setVolumeReachesTheWebView() {
        invoke("all_set_volume", "30")
        assertEquals(30, WebViewVolume.getsWebViewVolume())
    }

    @Test
    fun setLanguageLoadsTheTextsOfTheLanguageLoginAllows() {
        // The login module's interceptor hands every set_language on as zh-cn.
        invoke("info_set_language", "en")
        invoke("all_set_language", "en")
        assertEquals("zh-cn", SDKInfo.callerInfo.language)
        assertEquals("同意", BaseInfo.instance.getString("agree"))
    }

    @Test
    fun infoSettersAreRead() {
        invoke("info_set_game_version", "1.2.3")
        invoke("info_set_full_game_version", "1.2.3.4", 5)
        invoke("info_set_game_parameters", """{"game":"g1","game_biz":"g1_cn"}""")
        assertEquals("1.2.3", SDKInfo.callerInfo.gameVersion)
        assertEquals("g1", SDKInfo.game())
        assertEquals("g1_cn", SDKInfo.gameBiz())
        assertEquals(null, answer(5))
    }

    @Test
    fun channelIdsComeFromTheSettings() {
        assertEquals("1", ComboForUnity.invokeReturn("info_get_channel_id", ""))
        assertEquals("1", ComboForUnity.invokeReturn("info_get_sub_channel_id", ""))
    }

    @Test
    fun facadeInitSetsEnvGameBizAndLanguage() {
        MHYCombo.init(0, "biz_facade", "en")
        assertEquals(0, SDKInfo.envInfo.env)
        assertEquals("biz_facade", SDKInfo.gameBiz())
        assertEquals("en", SDKInfo.callerInfo.language)
    }

    @Test
    fun lifecycleAndForegroundReachTheSdk() {
        val seen = ArrayList<ActivityStatus>()
        val observer = Observer { _, arg -> seen.add(arg as ActivityStatus) }
        LifecycleManager.registerActivityObserver(observer)
        val app = ArrayList<String>()
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onBackground() { app.add("background") }
            override fun onForeground() { app.add("foreground") }
        })
        host.pause().stop()
        host.start().resume()
        LifecycleManager.unregisterActivityObserver(observer)
        assertEquals(listOf(ActivityStatus.ON_PAUSE, ActivityStatus.ON_STOP, ActivityStatus.ON_START, ActivityStatus.ON_RESUME), seen)
        assertEquals(listOf("background", "foreground"), app)
    }
}
