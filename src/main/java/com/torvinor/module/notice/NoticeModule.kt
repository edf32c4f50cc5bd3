/*
 * Bridges the notice interface to the NoticeHandler and NoticePicHandler singletons, which do the
 * real work. Its init block ties the notice server and cached dialogs to app and activity
 * lifecycle. Going to the background stops the server and hides flagged dialogs, and each activity
 * resume shows them again. It also holds the language, the announcement listeners and an animation
 * flag for code elsewhere to read. Dispatcher turns string function names and raw string
 * parameters into calls to these methods and reports names it does not know.
 */
package com.torvinor.module.notice

import android.app.Application
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.framework.toIntSafely
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.localhttp.LocalHttpManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.INoticeModule.IOnAnnouncementEvent
import org.json.JSONObject

internal object NoticeModule : INoticeInternal {
    /**
     * Stays "zh-cn" until setLanguage is called; other code reads it only through language.
     */
    private var currentLanguage = "zh-cn"
    /**
     * Adding is not deduplicated: a listener registered twice is held twice, and each unregister
     * call removes only one occurrence.
     */
    internal val onAnnouncementEvents = arrayListOf<IOnAnnouncementEvent>()
    internal val language: String
        get() = currentLanguage

    /**
     * showNotice sets this before calling open(), so the notice being opened sees the new value.
     */
    internal var announcementShowWithoutAnimator = true

    /**
     * Runs once, on first access to this object, so the observers are registered once per process
     * and events before that access are not seen.
     */
    init {
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                ComboLog.d("onAppForward")
                NoticeHandler.getInstance().startServer()
            }

            // Going to background stops the notice service and hides dialogs flagged true. The cache
            // keeps them, so ON_RESUME can show them again.
            override fun onBackground() {
                ComboLog.d("onAppBackground")
                NoticeHandler.getInstance().stopServer()
                NoticeHandler.getInstance().dialogCache.forEach {
                    ComboLog.d("onAppBackground:${it.key.isShowing}, ${it.value}")
                    if (it.value) {
                        ComboLog.d("dialog hide:${it.key}")
                        it.key.hide()
                    }
                }
                NoticePicHandler.getInstance().onAppBackground()
            }
        })
        LifecycleManager.registerActivityObserver { _, status ->
            when (status) {
                ActivityStatus.ON_RESUME -> {
                    NoticeHandler.getInstance().dialogCache.forEach {
                        ComboLog.d("onResume:${it.key}, ${it.key.isShowing}, ${it.value}")
                        if (it.value) {
                            ComboLog.d("dialog show")
                            // Showing is posted to the main handler, while hiding in onBackground
                            // is called directly on the callback's thread.
                            NoticeHandler.getInstance().mMainHandler.post {
                                it.key.show()
                            }
                        }
                    }
                    NoticePicHandler.getInstance().onResume()
                }

                ActivityStatus.ON_DESTROY -> {
                    // The destroy of any activity stops the server, not just the last one.
                    NoticeHandler.getInstance().stopServer()
                }
                else -> {}
            }
        }
    }

    override fun logout() {
        // Clears only the cached auth keys; no other notice state is reset.
        NoticeHandler.getInstance().cacheAuthKeyMap.clear()
    }

    override fun init(context: Application) {
        // The local HTTP manager is initialised with the application context before the handler is
        // attached to the context.
        LocalHttpManager.getInstance().init(context.applicationContext)
        NoticeHandler.getInstance().attachBaseContext(context)
    }

    override fun setPicSwitch(params: String?) {
        // Only "true", in any letter case, switches pictures on; null or any other text switches
        // them off.
        NoticePicHandler.getInstance().isOpen = params?.toBoolean() ?: false
    }

    override fun setLanguage(lang: String) {
        currentLanguage = lang
    }

    override fun setEnvironment(env: Int) {
    }

    override fun onGameInit() {
    }

    override fun onGameEnter(userId: String, region: String) {
        // Game config is set first. With pictures on, the pop-notice check waits for the picture
        // download callback; with pictures off, it runs at once.
        NoticeHandler.getInstance().setGameConfig(SDKInfo.game(), SDKInfo.gameBiz())
        if (NoticePicHandler.getInstance().isOpen) {
            NoticePicHandler.getInstance()
                .downloadPic { NoticeHandler.getInstance().hasPopNotice() }
        } else {
            NoticeHandler.getInstance().hasPopNotice()
        }
    }

    override fun onGameExit() {
    }

    override fun setVolume(params: String?) {
        WebViewVolume.setWebViewVolume(params.toIntSafely())
    }

    override fun showPopNotice(): String {
        return NoticeHandler.getInstance().showPopNotice().toString()
    }

    override fun showPopImageWithoutReturn(params: String?) {
        // Only exactly "true" counts here, so "TRUE" gives false, although setPicSwitch would
        // accept it.
        NoticePicHandler.getInstance().showPopImage(params == "true")
    }

    override fun setNoticeUrl(params: String?) {
        // Passes false as the second argument, while setUrls relies on the default of initUrl.
        NoticeHandler.getInstance().initUrl(params, false)
    }

    override fun showPopImage(params: String?): String {
        return NoticePicHandler.getInstance().showPopImage(params == "true").toString()
    }

    override fun showNotice(showWithoutAnimator: Boolean) {
        announcementShowWithoutAnimator = showWithoutAnimator
        NoticeHandler.getInstance().open()
    }

    override fun startService() {
        // Passes true, unlike the argument-free startServer used on going to the foreground.
        NoticeHandler.getInstance().startServer(true)
    }

    override fun closeNotice(params: String?) {
        NoticeHandler.getInstance().closeNotice()
    }

    override fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.add(event)
    }

    override fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent) {
        onAnnouncementEvents.remove(event)
    }

    override fun setUrls(params: String?) {
        NoticeHandler.getInstance().initUrl(params)
    }

    override fun setServerID(params: String?) {
        NoticeHandler.getInstance().setServerId()
    }

    override fun levelUp(params: String?) {
        NoticeHandler.getInstance().clearAuthKey()
        // The new level may bring pictures and notices: checked again as on entering the game.
        onGameEnter(NoticeUtils.getUid(), NoticeUtils.getRegion())
    }

    object Dispatcher : IComboDispatcher {
        /**
         * Null params become "" and unparsable JSON becomes an empty object, so "show_notice" with
         * null params calls showNotice(false). An unknown name gets error code -10 through the
         * callback only when index is 0 or more; a negative index gives no reply.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            val param = params ?: ""
            val paramObject = try {
                JSONObject(param)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "show_pop_image" -> showPopImageWithoutReturn(param)
                "show_notice" -> showNotice(paramObject.optBoolean("showWithoutAnimator"))
                "start_service" -> startService()
                "close_notice" -> closeNotice(param)
                "set_notice_url" -> setNoticeUrl(param)
                else -> {
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "")
                            .callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * Returns the result as a string. An unknown name returns JSON whose ret is the string
         * "-10", not a number as in invoke, and whose message names the Dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val param = params ?: ""
            return when (functionName) {
                "show_pop_notice" -> showPopNotice()
                "show_pop_image" -> showPopImage(param)
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
            }
        }
    }
}
