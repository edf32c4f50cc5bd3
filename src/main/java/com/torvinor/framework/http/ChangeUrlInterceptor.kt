/*
 * Rewrites outgoing OkHttp requests whose encoded path contains any of a fixed set of service
 * keywords. The game biz is added as a leading path segment. When a domain prefix is set, one of
 * four known hosts is also swapped for a prefixed host. Requests whose needed_change_url header is
 * "false", or whose path matches no keyword, go on unchanged. Scheme, port and query are kept,
 * because the new URL is built from the old one.
 */
package com.torvinor.framework.http

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import okhttp3.Interceptor
import okhttp3.Response
import com.torvinor.support.base.info.SDKInfo
import java.io.IOException

class ChangeUrlInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        // Header中needed_change_url为false时不改写地址
        if (TextUtils.equals(originRequest.header("needed_change_url"), "false")) {
            return chain.proceed(originRequest)
        }

        var request = originRequest.newBuilder()
        val httpUrl = originRequest.url
        val path = httpUrl.encodedPath
        ComboLog.d("changeUrlInterceptor:$path")
        // Matching is by substring anywhere in the path, so a segment that merely contains a
        // keyword, such as "totally" containing "tally", also triggers the rewrite.
        if (!TextUtils.isEmpty(path) && (
            path.contains("guest") ||
                path.contains("shield") ||
                path.contains("launcher") ||
                path.contains("granter") ||
                path.contains("panda") ||
                path.contains("guard") ||
                path.contains("postman") ||
                path.contains("shopwindow") ||
                path.contains("luckycat") ||
                path.contains("tally") ||
                path.contains("cashier") ||
                path.contains("agreement") ||
                path.contains("red_dot")
            )
        ) {
            // encodedPath already starts with "/", so with game biz "abc" the path
            // /shield/api/login becomes /abc/shield/api/login.
            val newPath = "/" + SDKInfo.gameBiz() + path
            var host = httpUrl.host
            // Hosts other than the four listed keep their name even when a prefix is set; with
            // prefix "dev", api-sdk.vendor.example becomes dev-sdk.vendor.example.
            if (!TextUtils.isEmpty(SDKInfo.domainPrefix())) {
                if (TextUtils.equals(httpUrl.host, "api-sdk.vendor.example")) {
                    host = SDKInfo.domainPrefix() + "-sdk.vendor.example"
                } else if (TextUtils.equals(httpUrl.host, "api-sdk-os.vendor.example")) {
                    host = SDKInfo.domainPrefix() + "-sdk-os.vendor.example"
                } else if (TextUtils.equals(httpUrl.host, "api-sdk-os.vendor-global.example")) {
                    host = SDKInfo.domainPrefix() + "-sdk-os.vendor-global.example"
                } else if (TextUtils.equals(httpUrl.host, "api-sdk-pts.vendor.example")) {
                    host = SDKInfo.domainPrefix() + "-sdk-pts.vendor.example"
                }
            }
            val newUrl = httpUrl
                .newBuilder()
                .host(host)
                .encodedPath(newPath)
                .build()
            request = request.url(newUrl)
            // The new request comes from originRequest.newBuilder(), so it keeps all original
            // headers and body.
            return chain.proceed(request.build())
        }

        return chain.proceed(originRequest)
    }
}
