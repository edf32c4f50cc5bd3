/*
 * Keeps one shared notice state, reached through instance: the game and role settings, the board
 * URL, the pop-notice flag and each role's auth key. A task that repeats on the main looper calls
 * hasPopNotice, whose answer sets popNotice and caches the auth key. showPopNotice and open then
 * read that state to build the board URL and show it in a full-screen WebView dialog.
 * attachBaseContext must come before a saving initUrl, which writes through the stored context.
 * setGameConfig must come before checks, or their query carries empty game fields.
 */
package com.torvinor.module.notice

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.torvinor.support.base.valueIsNotNull
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject

/**
 * The notice board and the pop-notice check.
 *
 * The board is the announce URL (the config's, or the game's from set_notice_url) shown in a web
 * dialog, with the role's query and auth key. The check asks the checkPopNotice host whether the
 * board should pop up for the role ("alert") and gives the role's auth key ("authkey"). While the
 * notice service runs, the check is repeated every CHECK_INTERVAL_MS.
 */
class NoticeHandler private constructor() {

    /**
     * Runs the check loop and every dialog change. open and closeNotice post here, so dialogs are
     * built and dismissed on the main thread.
     */
    val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * The open board dialogs; true while they belong on screen (hidden in background, shown again
     * on resume).
     */
    val dialogCache: MutableMap<Dialog, Boolean> = LinkedHashMap()

    /**
     * The auth key of each role, under "uid_region", as the last check gave it.
     */
    val cacheAuthKeyMap: MutableMap<String, String> = HashMap()

    private var context: Context? = null
    private var game = ""
    private var gameBiz = ""
    private var announceUrl = ""
    /**
     * Set by the latest check and cleared by showPopNotice and setServerId, so one alert answer
     * opens the board at most once.
     */
    private var popNotice = false

    /** Set once the game starts the service; coming back to foreground restarts it only then. */
    private var serviceStarted = false
    /**
     * Keeps checkTask from being posted twice, which would run two check loops.
     */
    private var serviceRunning = false
    /**
     * Checks now, then posts itself again after five minutes. removeCallbacks in stopServer drops
     * the pending post, which ends the loop.
     */
    private val checkTask = object : Runnable {
        override fun run() {
            hasPopNotice()
            mMainHandler.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    fun attachBaseContext(context: Context) {
        this.context = context
        // Loads the URL saved on an earlier start, so a URL is in place before any config arrives.
        announceUrl = NoticeUtils.getAnnounceUrl(context)
    }

    /**
     * byGame true (notice_start_service) starts the service; false (back in foreground) restarts
     * it only if the game started it before.
     */
    fun startServer(byGame: Boolean = false) {
        if (byGame) serviceStarted = true
        // For example, the game starts the service, it is stopped in the background, and
        // startServer() on resume finds serviceStarted true and serviceRunning false, so the first
        // check is posted at once.
        if (!serviceStarted || serviceRunning) return
        serviceRunning = true
        mMainHandler.post(checkTask)
    }

    fun stopServer() {
        // serviceStarted stays true, so the next foreground start resumes the loop.
        serviceRunning = false
        mMainHandler.removeCallbacks(checkTask)
    }

    fun setGameConfig(game: String?, gameBiz: String?) {
        // Null becomes an empty string, so the query carries empty game fields rather than null.
        this.game = game.orEmpty()
        this.gameBiz = gameBiz.orEmpty()
    }

    /**
     * An empty url keeps the current one. save keeps the url for the next start too (the config's
     * url); the game's url (set_notice_url) lasts for this run.
     */
    fun initUrl(url: String?, save: Boolean = true) {
        if (url.isNullOrEmpty()) return
        announceUrl = url
        if (save) NoticeUtils.saveAnnounceUrl(context, url)
    }

    /**
     * Asks checkPopNotice about the role in game (none before a role id is known).
     */
    fun hasPopNotice() {
        val params: MutableMap<String, String?> = roleParams()
        // The request is sent only from onSuccess. onFailed only logs, leaving popNotice and the
        // cached keys as they were.
        params.valueIsNotNull(listOf("uid"), object : SimpleCallback<String, String> {
            override fun onSuccess(s: String) {
                // The key is taken when the check is sent, so the answer's auth key is filed under
                // the role that was asked about, even if the role changes meanwhile.
                val key = roleKey()
                OkhttpHelper.get(NoticeH.getCheckPopNoticeUrl(), params, H.getHeader(),
                    object : com.landaRen.support.http.SimpleCallback<Any>() {
                        override fun onUiSuccess(entity: Any) {
                            // Missing data reads as an empty object: alert becomes false and there
                            // is no authkey, which clears popNotice but keeps the cached key.
                            val data = JSONObject(H.getData(entity) ?: "{}")
                            popNotice = data.optBoolean("alert")
                            val authKey = data.optString("authkey")
                            if (authKey.isNotEmpty()) cacheAuthKeyMap[key] = authKey
                        }

                        override fun onUiFailure(code: Int, msg: String) {
                            // A failed request leaves popNotice and the cached key as they were.
                            ComboLog.w("check pop notice: $code, $msg")
                        }
                    })
            }

            override fun onFailed(f: String) {
                ComboLog.d("check pop notice skipped: $f")
            }
        })
    }

    /**
     * Opens the board when the last check asked for it, once; answers whether it did.
     */
    fun showPopNotice(): Any {
        // The Boolean is returned as Any. The flag is cleared before open, so a board that cannot
        // open (no activity or no URL) is not tried again until a later check answers alert.
        if (!popNotice) return false
        popNotice = false
        open()
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun open() {
        // The activity is read on the calling thread; the dialog is built with it later, on the
        // main thread.
        val activity = ComboApplication.getCurrentActivity()
        if (activity == null || announceUrl.isEmpty()) {
            ComboLog.w("notice board: no ${if (activity == null) "activity" else "announce url"}")
            return
        }
        // The URL is built now, with the auth key cached at this moment.
        val url = boardUrl()
        mMainHandler.post {
            // Only one board stays open: earlier ones are dismissed, and their dismiss listeners
            // drop them from dialogCache and call onClose.
            closeDialogs()
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = BaseWebClient()
            dialog.setContentView(webView)
            if (!NoticeModule.announcementShowWithoutAnimator) {
                dialog.window?.setWindowAnimations(android.R.style.Animation_Dialog)
            }
            // Whatever dismisses the dialog, this listener removes it, so dialogCache holds only
            // the dialogs still open.
            dialog.setOnDismissListener {
                dialogCache.remove(dialog)
                NoticeModule.onAnnouncementEvents.forEach { it.onClose() }
            }
            dialogCache[dialog] = true
            webView.loadUrl(url)
            dialog.show()
            NoticeModule.onAnnouncementEvents.forEach { it.onShow() }
        }
    }

    fun closeNotice() {
        mMainHandler.post { closeDialogs() }
    }

    /**
     * A pop notice found for the previous server does not hold on the new one.
     */
    fun setServerId() {
        popNotice = false
    }

    /**
     * The role's key was given for its old level; the next check gets a new one.
     */
    fun clearAuthKey() {
        cacheAuthKeyMap.remove(roleKey())
    }

    private fun closeDialogs() {
        // This iterates over a copy, so removals by dismiss listeners never change the map being
        // walked.
        dialogCache.keys.toList().forEach { it.dismiss() }
    }

    /**
     * For example, uid 1001 in region r1 gives 1001_r1, so the same uid in two regions keeps two
     * keys.
     */
    private fun roleKey() = "${NoticeUtils.getUid()}_${NoticeUtils.getRegion()}"

    private fun roleParams(): MutableMap<String, String?> = hashMapOf(
        "game" to game,
        "game_biz" to gameBiz,
        "region" to NoticeUtils.getRegion(),
        "uid" to NoticeUtils.getUid(),
        "level" to NoticeUtils.getLevel(),
        "lang" to NoticeModule.language,
        "platform" to "android"
    )

    private fun boardUrl(): String {
        // The board query also carries the role's cached key, which is empty before any check has
        // given one.
        val query = mutableMapOf(
            "game" to game,
            "game_biz" to gameBiz,
            "uid" to NoticeUtils.getUid(),
            "level" to NoticeUtils.getLevel(),
            "lang" to NoticeModule.language,
            "authkey" to cacheAuthKeyMap[roleKey()].orEmpty()
        )
        // The common query is added first; replaceOrAddQuery then applies these role values on
        // top.
        return NoticeUtils.replaceOrAddQuery(NoticeUtils.appendCommonQuery(announceUrl), query)
    }

    companion object {
        /**
         * Five minutes: 5 × 60 × 1000 = 300000 ms.
         */
        const val CHECK_INTERVAL_MS = 5 * 60 * 1000L

        /**
         * One instance, shared by Kotlin (instance) and Java (getInstance).
         */
        @JvmField
        val instance = NoticeHandler()

        @JvmStatic
        fun getInstance() = instance
    }
}
