/*
 * Tests the share jobs through the Unity host, with the platform SDK screens run in Robolectric.
 * share invokes share_share, and play then walks the activities it starts. An in-app activity is
 * built and set up; if it finishes at once, its result goes to the screen below it. The first
 * intent that leaves the app package is recorded in outside and stops the walk, as does the game's
 * answer arriving. opened collects intents across the whole test, while screens restarts from the
 * host on each play. QQ and QZone requests leave the app, so qqClientAnswers later feeds the
 * client's result back to the last screen, which produces the answer.
 */
package com.torvinor.module.share

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.landaRen.wd.mi.wxapi.WXEntryActivity
import com.landaren.combo.UnityHostTest
import com.landaren.sora.share.core.ImageEntity
import com.landaren.sora.share.core.ShareCallback
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.weibo.WeiboApiHolder
import com.landaren.torvinor.TorviNorActivity
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.ShareTransActivity
import com.tencent.mobileqq.activity.JumpActivity
import com.torvinor.stub.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The "share" jobs through the Unity host: Weibo, QQ (bypass and not), QZone, unsupported platforms, WeChat's return. */
class ShareModuleTest : UnityHostTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The PNG bytes, compared against what the share files hold when read back.
     */
    private val png = Base64.decode(PNG, Base64.DEFAULT)

    /** The in-app screens the last share opened (their intents), and the intents that left the app. */
    private val opened = mutableListOf<Intent>()
    /**
     * Intents for other packages, across the whole test; qqClientAnswers takes the last one off.
     */
    private val outside = mutableListOf<Intent>()
    /**
     * The stack of live activities for the current play, starting with the host's.
     */
    private val screens = mutableListOf<Activity>()

    @Before
    fun initGame() = invoke("login_init", "{}", 0)

    @After
    fun reset() = StubServer.set("share.picture_status", null)

    /**
     * Invokes share_share and plays the screens it opens as Android would (an activity the app starts is created; one
     * that closes at once hands its result to the one below) until the game has its answer or an intent leaves the app.
     */
    private fun share(params: String, index: Int): JSONObject? {
        invoke("share_share", params, index)
        return play(index)
    }

    private fun play(index: Int): JSONObject? {
        // Each play starts from the host's activity alone.
        screens.clear()
        screens.add(host.get())
        while (true) {
            var next: Intent? = null
            // next is assigned inside the lambda on each poll; if neither an activity start nor
            // the answer appears before the wait ends, the walk stops.
            if (!awaitUntil { next = shadowOf(app).nextStartedActivity; next != null || answer(index) != null }) break
            // A null next here means the answer arrived.
            val intent = next ?: break
            // An intent without a component counts as leaving the app too, since its package is
            // null.
            if (intent.component?.packageName != app.packageName) {
                outside.add(intent)
                break
            }
            opened.add(intent)
            // The activity class is loaded by the name in the intent and created with that intent.
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            // A screen that stays open joins the stack; one that finished at once hands its result
            // code and data to the top screen, and any exception from that delivery is ignored.
            if (!screen.isFinishing) screens.add(screen)
            else runCatching { shadowOf(screens.last()).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent) }
            idle()
        }
        // Null when an intent left the app before any answer.
        return answer(index)
    }

    /** The message the Weibo stand-in got last. */
    private fun weibo() = WeiboMultiMessage().readFromBundle(
        opened.last { it.component?.className == ShareTransActivity::class.java.name }.getBundleExtra(ShareTransActivity.KEY_MESSAGE)!!
    )

    /**
     * With this package installed, checks for the QQ client find it.
     */
    private fun installQq() = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = "com.tencent.mobileqq"; versionName = "9.0.0" }
    )

    @Test
    fun weiboTextReachesWeiboAndAnswersSuccess() {
        assertEquals(0, share("""{"platform":1,"type":1,"content":"Hello Weibo"}""", 1)!!.getInt("ret"))
        assertEquals("Hello Weibo", weibo().textObject.text)
    }

    @Test
    fun weiboPicturesFromBase64UrlAndPathAreWrittenToFilesWeiboReads() {
        val path = File(app.filesDir, "given.png").apply { writeBytes(png) }
        // The query asks the stub for a 300 x 200 picture in that colour; its width is checked
        // below.
        val url = "${StubServer.baseUrl()}share/picture.png?w=300&h=200&rgb=3366cc"
        val answer = share("""{"platform":1,"type":2,"content":"Three","images":["data:image/png;base64,$PNG","$url","$path"]}""", 1)

        assertEquals(0, answer!!.getInt("ret"))
        // The url picture is fetched exactly once.
        assertEquals(1, served("/share/picture.png").size)
        val pictures = weibo().multiImageObject.imageList
        // All three pictures reach Weibo as content URIs from the app's FileProvider.
        assertTrue(pictures.all { it.authority == "${app.packageName}.fileprovider" })
        val read = pictures.map { app.contentResolver.openInputStream(it)!!.readBytes() }
        // The base64 and file pictures keep their bytes; the downloaded one decodes to width 300.
        assertTrue(read[0].contentEquals(png) && read[2].contentEquals(png))
        assertEquals(300, BitmapFactory.decodeByteArray(read[1], 0, read[1].size).width)
        assertEquals("Three", weibo().textObject.text)
    }

    @Test
    fun weiboWebPageCarriesLinkTitleAndThumbnail() {
        val answer = share("""{"platform":1,"type":3,"title":"Event","content":"Join us","url":"${StubServer.baseUrl()}event"}""", 1)

        assertEquals(0, answer!!.getInt("ret"))
        val page = weibo().mediaObject as WebpageObject
        assertEquals("${StubServer.baseUrl()}event", page.actionUrl)
        assertEquals("Event", page.title)
        assertEquals("Join us", weibo().textObject.text)
        // With no picture given, the thumbnail must be between 1 and 32,000 bytes.
        assertTrue(page.thumbData.size in 1..32_000) // no picture given: the app icon
    }

    @Test
    fun weiboCancelAndErrorsAnswerMinusTwoAndMinusOne() {
        // Makes the next Weibo share screen cancel, which answers -2.
        ShareTransActivity.cancelNextShare()
        assertEquals(-2, share("""{"platform":1,"type":1,"content":"Hello"}""", 1)!!.getInt("ret"))
        // Weibo refuses a web page without a link; a picture behind a dead link never reaches it.
        assertEquals(-1, share("""{"platform":1,"type":3,"title":"No link","content":"x"}""", 2)!!.getInt("ret"))
        // A 404 status makes the picture download fail before any Weibo screen opens.
        StubServer.set("share.picture_status", "404")
        val dead = share("""{"platform":1,"type":2,"images":["${StubServer.baseUrl()}share/picture.png"]}""", 3)
        assertEquals("share failed | sharing failed", dead!!.getString("msg"))
        assertEquals(-1, dead.getInt("ret"))
        // Only the cancelled and the linkless shares opened the Weibo screen.
        assertEquals(2, opened.count { it.component?.className == ShareTransActivity::class.java.name })
    }

    @Test
    fun weiboRegistersAgainAfterAFailedRegistration() {
        // The package metadata is mutable; clearing gWbApi and removing WeiboAppId makes the next
        // share register and fail with -1.
        val meta = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        val appId = meta.getString("WeiboAppId")
        WeiboApiHolder.gWbApi = null
        meta.remove("WeiboAppId")
        assertEquals(-1, share("""{"platform":1,"type":1,"content":"Hello"}""", 1)!!.getInt("ret"))
        // Restoring the id lets the following share register again and succeed.
        meta.putString("WeiboAppId", appId)
        assertEquals(0, share("""{"platform":1,"type":1,"content":"Hello"}""", 2)!!.getInt("ret"))
    }

    @Test
    fun qqBypassSendsToTheQqClientOrAnswersNotInstalled() {
        val absent = share("""{"platform":2,"type":1,"content":"Hi QQ"}""", 1)
        // Without the QQ client the answer is -3 and no intent leaves the app.
        assertEquals(-3, absent!!.getInt("ret"))
        assertEquals("share failed | App not installed", absent.getString("msg"))
        assertTrue(outside.isEmpty())

        installQq()
        assertEquals(0, share("""{"platform":2,"type":1,"content":"Hi QQ"}""", 2)!!.getInt("ret"))
        // removeLast takes the intent off, so later checks see only newer ones.
        val text = outside.removeLast()
        assertEquals("com.tencent.mobileqq/com.tencent.mobileqq.activity.JumpActivity", text.component!!.flattenToString())
        assertEquals(Intent.ACTION_SEND, text.action)
        assertEquals("Hi QQ", text.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(0, share("""{"platform":2,"type":2,"images":["data:image/png;base64,$PNG"]}""", 3)!!.getInt("ret"))
        // The picture goes to QQ as a content URI in EXTRA_STREAM.
        val picture = outside.removeLast().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.fileprovider", picture.authority)
        assertTrue(app.contentResolver.openInputStream(picture)!!.readBytes().contentEquals(png))
    }

    @Test
    fun qzoneGoesThroughQqResultActivityToTheQqClient() {
        val page = """{"platform":6,"type":3,"title":"Event","content":"Join","url":"${StubServer.baseUrl()}e"}"""
        assertEquals(-3, share(page, 1)!!.getInt("ret"))

        installQq()
        // Null because the request left for the QQ client before the game got an answer.
        assertNull(share(page, 2))
        val request = outside.last()
        assertEquals("mqqapi://share/to_qzone", request.dataString)
        assertEquals("${StubServer.baseUrl()}e", request.getStringExtra("targetUrl"))
        assertEquals("Event", request.getStringExtra("title"))
        // The answer comes only once the client's result reaches the asking screen.
        assertEquals(0, qqClientAnswers(2)!!.getInt("ret"))

        assertNull(share(page, 3))
        assertEquals(-2, qqClientAnswers(3, cancel = true)!!.getInt("ret"))
    }

    @Test
    fun qqWithoutBypassSharesPicturesNotText() {
        val results = mutableListOf<String>()
        val callback = object : ShareCallback {
            override fun onPlatformNotInstall(platform: String) { results.add("not installed") }
            override fun onShareCancel(platform: String) { results.add("cancel") }
            override fun onShareFailure(platform: String, code: Int, msg: String) { results.add("failure $code") }
            override fun onShareStart(platform: String) {}
            override fun onShareSuccess(platform: String) { results.add("success $platform") }
            override fun onShareUnSupported(platform: String, shareType: String, msg: String) { results.add("unsupported") }
        }
        installQq()
        // Called on ShareManager directly with platform "2" and a callback: text fails with -4,
        // while the two pictures go to to_fri with req_type 5 and succeed.
        ShareManager.shareText(host.get(), "2", callback, "text")
        val path = File(app.filesDir, "given.png").apply { writeBytes(png) }.path
        ShareManager.shareMultiImages(host.get(), "2", callback, listOf(ImageEntity.ofFile(path), ImageEntity.ofFile(path)), true, "")
        // -1 is passed because ShareManager reports through the callback, not through an answer
        // index.
        play(-1)
        val request = outside.last()
        assertEquals("mqqapi://share/to_fri", request.dataString)
        assertEquals(5, request.getIntExtra("req_type", 0))
        qqClientAnswers(-1)
        assertEquals(listOf("failure -4", "success 2"), results)
    }

    @Test
    fun unsupportedPlatformsAndBadParamsAnswerMinusOne() {
        // Platforms 4 and 12 are unsupported; platform 99 or a missing type gives the json
        // message; an empty image list gives "image empty". All answer -1 and open no screen.
        assertEquals("share failed because of unsupported platform(4)", share("""{"platform":4,"type":1,"content":"x"}""", 1)!!.getString("msg"))
        assertEquals("share failed because of unsupported platform(12)", share("""{"platform":12,"type":1,"content":"x"}""", 2)!!.getString("msg"))
        assertEquals("share failed | parameters are not the type of json", share("""{"platform":99,"type":1}""", 3)!!.getString("msg"))
        assertEquals("share failed | parameters are not the type of json", share("""{"platform":1}""", 4)!!.getString("msg"))
        assertEquals("share failed | image empty", share("""{"platform":1,"type":2,"images":[]}""", 5)!!.getString("msg"))
        assertTrue((1..5).all { answer(it)!!.getInt("ret") == -1 })
        assertTrue(opened.isEmpty())
    }

    @Test
    fun wechatReturnScreenShowsAppDataOrBringsTheGameBack() {
        // Command type 4 toasts the ext info and the screen finishes at once.
        val show = Intent(app, WXEntryActivity::class.java)
            .putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "room=42")
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, show).setup().get().isFinishing)
        assertEquals("room=42", ShadowToast.getTextOfLatestToast())

        // Command type 3 starts the game's activity.
        val launch = Intent(app, WXEntryActivity::class.java)
            .putExtra("_wxapi_command_type", 3).putExtra("_wxobject_message_ext", "from=wechat")
        Robolectric.buildActivity(WXEntryActivity::class.java, launch).setup()
        assertEquals(TorviNorActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * The QQ client (stand-in) takes the request that left the app, or the user backs out of it ([cancel]); its
     * answer goes back to the QqResultActivity that asked.
     */
    private fun qqClientAnswers(index: Int, cancel: Boolean = false): JSONObject? {
        val request = outside.removeLast()
        val asking = shadowOf(screens.last())
        if (cancel) {
            // Backing out delivers RESULT_CANCELED with no data.
            asking.receiveResult(request, Activity.RESULT_CANCELED, null)
        } else {
            // Otherwise the client activity runs on the request and its result code and data are
            // relayed.
            val client = Robolectric.buildActivity(JumpActivity::class.java, request).setup().get()
            asking.receiveResult(request, shadowOf(client).resultCode, shadowOf(client).resultIntent)
        }
        idle()
        return answer(index)
    }

    /**
     * PNG serves both as the payload of data URIs in share params and, decoded, as the expected
     * bytes.
     */
    companion object {
        /** An 8 x 8 red PNG. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4oaGBFTEMLQkAgl1GAWqNFmsAAAAASUVORK5CYII="
    }
}
