/*
 * Shows one agreement page in a full-screen, transparent, dialog-animated ExWebView. The
 * agreement_type extra chooses the page. Type 3 loads the URL given in the marketing_agreement_url
 * extra. Any other type is built by UADomain from UAContext values, using the same channel
 * fallback as UAModule. Touches on the window background hide the keyboard, and immersive flags
 * are reapplied whenever window focus changes.
 */
package com.torvinor.module.ua

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.view.ExWebView
import com.landaRen.support.utils.LiuHaiScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class WebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies when the window is
        // created.
        loadTheme()
        super.onCreate(savedInstanceState)
        // A window feature has to be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setWindowAnimations(android.R.style.Animation_Dialog)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Returning true consumes the touch, so taps that reach the decor view only dismiss the
        // keyboard.
        window.decorView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                Tools.hideKeyboard(this@WebActivity)
                return true
            }
        })
        StatusBarUtils.setTransparent(this)
        // A missing extra defaults to 1, the user agreement. Type 3 is handled here because
        // UADomain would map 3 to the user agreement.
        val agreementType = intent.getIntExtra("agreement_type", 1)
        val webView = ExWebView(this, "")
        setContentView(webView)
        if (agreementType == 3) {
            val marketingAgreementUrl = intent.getStringExtra("marketing_agreement_url")
            // Without a marketing URL the web view stays empty.
            if (marketingAgreementUrl != null) {
                webView.webView.loadUrl(marketingAgreementUrl)
            }
        } else {
            // Empty channel text becomes "0.0.0", matching the URL getters in UAModule.
            val channel = UAContext.channelId.toString().let { channel ->
                if (channel.isEmpty()) {
                    "0.0.0"
                } else {
                    channel
                }
            }
            webView.webView.loadUrl(
                UADomain.getAgreementUrl(
                    agreementType, UAContext.appId ?: "",
                    UAContext.language, channel, UAContext.gameBiz
                )
            )
        }
        LiuHaiScreenUtils.deal(this, true)
    }

    private fun loadTheme() {
        if (intent != null) {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        } else {
            setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        }
    }

    /**
     * Focus changes can clear these flags, so they are set again each time to keep the system bars
     * hidden.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
