package com.torvinor.module.notice

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.web.BaseWebViewClient
import com.landaren.combo.framework.InvokeNotify

open class BaseWebClient : BaseWebViewClient() {
    companion object {
        val URL_KEY = "uniwebview://"
    }

    var subscriber: LoadUrlSubscriber? = null
    private var isFirst = true
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        ComboLog.d("shouldOverrideUrlLoading url1 :$url")
        if (!TextUtils.isEmpty(url)) {
            //只接管以 uniwebview:// 开头的链接
            if (url!!.startsWith(URL_KEY)) {
                // 得到自定义数据的uri
                val uri = Uri.parse(url)
                //如果url的主机为 title 就更新标题, 否则通知给上层
                if ("title" == uri.authority) {
                    val title = uri.getQueryParameter("title")
                    subscriber?.updateTitle(title)
                } else {
                    InvokeNotify.notify("uniwebview", url)
                }
                // Returning true stops the WebView from trying to load the custom-scheme link
                // itself.
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }

    interface LoadUrlSubscriber {
        fun finish(url: String?)
        fun onError()
        fun updateTitle(title: String?)
    }

}
