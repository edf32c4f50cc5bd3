/*
 * Checks the launch_* host calls against Robolectric shadows of the app and the host activity:
 * started intents, requested permissions, posted notifications, free disk bytes and the user
 * agreement dialog. Calls go through `invoke`, some with an index whose answer the test reads
 * back, or through ComboForUnity.invokeReturn for calls that give a string at once. `started` pops
 * the next intent the app started, so each check sees only what the call just before it launched.
 * A permission request is answered only after the activity gets onRequestPermissionsResult with
 * the matching request code.
 */
package com.torvinor.framework

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import com.landaren.combo.UnityHostTest
import com.landaren.torvinor.ComboForUnity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The "launch" jobs through the Unity host: URLs, permissions, notifications, disk space. */
class LaunchModuleTest : UnityHostTest() {
    /**
     * A getter, so Robolectric's application is read afresh on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val camera = "android.permission.CAMERA"

    /**
     * The declared non-null Intent makes a call that started nothing fail here; each call consumes
     * the intent it returns.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun openUrlStartsTheForumDeepLinkFirst() {
        // A forum article link becomes a deep link aimed at one package, with the id 123 moved
        // into the path and the query dropped.
        invoke("launch_open_url", "https://bbs.landaren.com/ys/article/123?from=game")
        val intent = started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.landaren.hyperion", intent.`package`)
        assertTrue(intent.dataString!!.endsWith("://article/123"))
    }

    @Test
    fun forumLinksMapToTheirDeepLinksAndOthersGoToTheBrowser() {
        invoke("launch_open_url", "https://bbs.landaren.com/ys/topicDetail/45")
        assertTrue(started().dataString!!.endsWith("://topic/45"))
        // For postList the id is taken from the query, giving user/77.
        invoke("launch_open_url", "https://bbs.landaren.com/accountCenter/postList?id=77")
        assertTrue(started().dataString!!.endsWith("://user/77"))
        // A forum page of no known kind is wrapped whole: openURL with the full URL
        // percent-encoded in its url parameter.
        invoke("launch_open_url", "https://bbs.landaren.com/ys/home/2")
        assertTrue(started().dataString!!.endsWith("://openURL?url=https%3A%2F%2Fbbs.landaren.com%2Fys%2Fhome%2F2"))
        // an article link with no id in its last segment is one more page of the forum
        invoke("launch_open_url", "https://bbs.landaren.com/ys/article/123/")
        assertTrue(started().dataString!!.endsWith("://openURL?url=https%3A%2F%2Fbbs.landaren.com%2Fys%2Farticle%2F123%2F"))
        // A link outside the forum goes out as a plain VIEW with no package set.
        invoke("launch_open_url", "http://127.0.0.1:18765/page")
        val other = started()
        assertEquals("http://127.0.0.1:18765/page", other.dataString)
        assertNull(other.`package`)
        // no URL: only logged
        LaunchModule.openUrl(null)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutTheForumAppTheLinkOpensInTheBrowser() {
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        val packages = shadowOf(app.packageManager)
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // With checkActivities(true) a start that no activity can handle fails; only the fake
        // browser takes https VIEW, so the deep link cannot start and the plain link is started
        // instead.
        shadowOf(app).checkActivities(true)
        invoke("launch_open_url", "https://bbs.landaren.com/ys/article/123")
        val intent = started()
        assertEquals("https://bbs.landaren.com/ys/article/123", intent.dataString)
        assertNull(intent.`package`)
    }

    @Test
    fun requestPermissionAnswersWhenTheActivityGetsTheResult() {
        // Before any grant the check answers the string "false".
        assertEquals("false", ComboForUnity.invokeReturn("launch_is_permission_open", camera))
        invoke("launch_request_permission", camera, 4)
        // The request has no answer until the activity reports its result.
        assertNull(answer(4))
        val request = shadowOf(host.get()).lastRequestedPermission
        assertEquals(listOf(camera), request.requestedPermissions.toList())
        // The shadow grant makes the later is_permission_open check true; the GRANTED result is
        // what releases answer 4.
        shadowOf(app).grantPermissions(camera)
        host.get().onRequestPermissionsResult(request.requestCode, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals(0, answer(4)!!.getInt("ret"))
        assertEquals("true", ComboForUnity.invokeReturn("launch_is_permission_open", camera))
    }

    @Test
    fun permissionStatesTellDeniedFromDeniedForGood() {
        // Asks once for the camera with the rationale flag set as given, then denies twice, first
        // under a wrong request code and then the right one, and returns the ret it got.
        fun refuse(index: Int, askAgain: Boolean): Int? {
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(camera, askAgain)
            invoke("launch_request_permission", camera, index)
            val code = shadowOf(host.get()).lastRequestedPermission.requestCode
            // a result for another request code is not this call's answer
            host.get().onRequestPermissionsResult(code + 1, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            assertNull(answer(index))
            host.get().onRequestPermissionsResult(code, arrayOf(camera), intArrayOf(PackageManager.PERMISSION_DENIED))
            idle()
            return answer(index)?.getInt("ret")
        }
        // Denied while a rationale may still be shown gives 1; denied with none gives 2.
        assertEquals(1, refuse(5, askAgain = true))
        assertEquals(2, refuse(6, askAgain = false))
        // already granted: answered at once, nothing asked
        shadowOf(app).grantPermissions(camera)
        // The last request is kept so that an identity check shows no new request was made.
        val asked = shadowOf(host.get()).lastRequestedPermission
        invoke("launch_request_permission", camera, 7)
        assertEquals(0, answer(7)!!.getInt("ret"))
        assertTrue(asked === shadowOf(host.get()).lastRequestedPermission)
    }

    @Test
    fun notificationIsPostedAndRemoved() {
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The JSON id is the notification id, so 7 is both what gets posted and what
        // launch_del_notification removes.
        invoke("launch_show_notification", """{"id":7,"title":"Event","content":"Starts now"}""")
        val posted = manager.getNotification(7)
        assertEquals("Event", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Starts now", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        invoke("launch_del_notification", "7")
        assertNull(manager.getNotification(7))
    }

    @Test
    fun notificationSettingOpensTheAppsSettings() {
        invoke("launch_open_notification_setting")
        val intent = started()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // Only the app's package is set, no channel.
        assertFalse(intent.hasExtra(Settings.EXTRA_CHANNEL_ID))
    }

    @Test
    fun notificationOpenFollowsTheSystemSwitch() {
        // Notifications are on by default in the shadow.
        assertEquals("true", ComboForUnity.invokeReturn("launch_is_notification_open", ""))
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        assertEquals("false", ComboForUnity.invokeReturn("launch_is_notification_open", ""))
    }

    @Test
    fun diskFreeSpaceIsTheExternalStoragesFreeBytes() {
        val free = ComboForUnity.invokeReturn("launch_get_disk_free_space", "").toLong()
        val now = Environment.getExternalStorageDirectory().freeSpace
        // The answer must be positive and within 64 MiB (67,108,864 bytes) of the free bytes read
        // just after it, since free space can move between the two reads.
        assertTrue(free > 0 && Math.abs(free - now) < 64L * 1024 * 1024)
    }

    @Test
    fun userAgreementAnswersAgreeThenNotUpdated() {
        invoke("launch_show_user_agreement", "", 8)
        // Pressing the accept button answers 0; asked again, the call answers 1 with no click at
        // all.
        click(opened(), "接受", up = true)
        assertEquals(0, answer(8)!!.getInt("ret"))
        invoke("launch_show_user_agreement", "", 9)
        assertTrue(awaitUntil { answer(9) != null })
        assertEquals(1, answer(9)!!.getInt("ret"))
    }

    @Test
    fun userAgreementWithParametersAnswersRefuse() {
        invoke("launch_show_user_agreement_with_parameters", "{}", 10)
        // Refusing leads to a second dialog whose exit button ends the call with -1.
        click(opened(), "拒绝", up = true)
        click(opened(), "退出", up = true)
        assertEquals(-1, answer(10)!!.getInt("ret"))
    }

    @Test
    fun autoTestSkipsTheAgreement() {
        // The finally turns auto test off even when an assertion fails, so the flag is not left on
        // after this test.
        try {
            invoke("launch_enable_auto_test", "true")
            invoke("launch_show_user_agreement", "", 11)
            invoke("launch_show_user_agreement_with_parameters", "{}", 12)
            assertEquals(1, answer(11)!!.getInt("ret"))
            assertEquals(1, answer(12)!!.getInt("ret"))
            // Both calls answer 1 and no compareProtocolVersion request reaches the stub server.
            assertTrue(served("compareProtocolVersion").isEmpty())
        } finally {
            invoke("launch_enable_auto_test", "false")
        }
    }
}
