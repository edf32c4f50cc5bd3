/*
 * Shows the user agreement or privacy page in a web view, either as a dialog or as a full-screen
 * activity. loadTheme picks the theme from the dialog_style extra before super.onCreate runs. The
 * window is then made transparent, touches on the decor view hide the keyboard, and the URL is
 * built from the settings stored in UserAgreementHandler.instance. onWindowFocusChanged sets the
 * immersive system UI flags again on every focus change.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class WebActivity : Activity() {
    private var isFullScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and before any view is created, or it has
        // no effect.
        loadTheme()
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, which runs later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        window.decorView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Tools.hideKeyboard(this@WebActivity)
                // Returning true consumes the touch, so every touch on the decor view only hides
                // the keyboard.
                return true
            }
        })
        val activity: Activity = this
        StatusBarUtils.setTransparent(activity)
        // A missing extra defaults to 1, giving the "user_agreement" title; any other value uses
        // "privacy".
        val type = intent.getIntExtra("agreement_type", 1)
        val title = UPTools.getString(if (type == 1) "user_agreement" else "privacy")
        val uaWebView = ExWebView(this, title)
        setContentView(uaWebView)
        LogUtils.d( "mWebView:" + uaWebView.parent )
        val handler = UserAgreementHandler.instance
        uaWebView.getWebView().loadUrl(
            UADomain.getAgreementUrl(type, handler.appid ?: "", handler.language ?: "", handler.channelId ?: "", handler.biz ?: "")
        )
        // 刘海屏适配
        LiuHaiScreenUtils.deal(activity, true)
    }

    /**
     * 根据传递的参数调整style
     */
    private fun loadTheme() {
        // isFullScreen starts false, so the full-screen theme is chosen only when dialog_style is
        // passed as false. A missing extra defaults to true and gives the dialog theme.
        if (intent != null && isFullScreen == intent.getBooleanExtra("dialog_style", true)) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_Dialog_MinWidth)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // These flags are assigned on each focus change, whether focus was gained or lost.
        decorView.systemUiVisibility = flags
    }
}
