/*
 * Offers one shared holder that configures WebViews and destroys them. init builds a throwaway
 * WebView on the application context, loads a blank page and destroys it once that page finishes.
 * getWebView returns a new, configured WebView on every call and does not cache it.
 */
package com.torvinor.module.ua.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.landaRen.support.utils.LogUtils

class WebViewHolder private constructor() {
    companion object {
        /**
         * Holder is initialized the first time instance is read, so the single holder is created
         * lazily.
         */
        val instance = Holder.holder
    }

    private object Holder {
        val holder = WebViewHolder()
    }

    fun init(context: Context) {
        var webView = WebView(context.applicationContext)
        webView = initSetting(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Captures the local WebView, so the view that loaded the blank page is the one
                // destroyed.
                onDestroy(webView)
            }
        }
        webView.loadUrl("about:blank")
    }

    fun getWebView(context: Context): WebView {
        LogUtils.d("getWebView thread:${Thread.currentThread()}")
        return initSetting(WebView(context.applicationContext))
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSetting(webView: WebView): WebView {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false

        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSaveFormData(true)
        webSettings.setSavePassword(true)
        CookieManager.getInstance().setAcceptCookie(true)
        webSettings.setSupportMultipleWindows(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, so older versions keep their
            // default.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        return webView
    }

    /**
     * Accepts null. Loading is stopped and child views are removed before destroy is called last.
     */
    fun onDestroy(webView: WebView?) {
        webView?.apply {
            this.stopLoading()

            this.removeAllViews()
            this.destroy()
        }
    }
}
