/*
 * Applies the same rewrite rules as ChangeUrlInterceptor, written with a nested if instead of one
 * combined condition. A request whose path contains one of the listed service keywords gets the
 * game biz prepended to its path. A domain prefix, when present, replaces the first label of four
 * known hosts. Everything else passes through untouched.
 */
package com.torvinor.framework.http

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.info.SDKInfo
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class OfficialChangeUrlInterceptor : Interceptor {
    /**
     * The throws list also names CloneNotSupportedException, which Java callers must then handle;
     * Kotlin callers are not forced to.
     */
    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        // Only the exact value "false" skips rewriting; a missing header or any other value falls
        // through to the keyword check.
        if (TextUtils.equals(originRequest.header("needed_change_url"), "false")) {
            return chain.proceed(originRequest)
        }

        var request = originRequest.newBuilder()
        val httpUrl = originRequest.url
        val path = httpUrl.encodedPath
        ComboLog.d("changeUrlInterceptor:$path")
        if (!TextUtils.isEmpty(path)) {
            if (path.contains("guest") ||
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
            ) {
                val newPath = "/" + SDKInfo.gameBiz() + path
                var host = httpUrl.host
                // The comparisons use the local host, which still equals httpUrl.host here, so at
                // most one branch replaces it.
                if (!TextUtils.isEmpty(SDKInfo.domainPrefix())) {
                    if (TextUtils.equals(host, "api-sdk.vendor.example")) {
                        host = SDKInfo.domainPrefix() + "-sdk.vendor.example"
                    } else if (TextUtils.equals(host, "api-sdk-os.vendor.example")) {
                        host = SDKInfo.domainPrefix() + "-sdk-os.vendor.example"
                    } else if (TextUtils.equals(host, "api-sdk-os.vendor-global.example")) {
                        host = SDKInfo.domainPrefix() + "-sdk-os.vendor-global.example"
                    } else if (TextUtils.equals(host, "api-sdk-pts.vendor.example")) {
                        host = SDKInfo.domainPrefix() + "-sdk-pts.vendor.example"
                    }
                }
                // Only host and encoded path change; any query string on the original URL is
                // carried over.
                val newUrl = httpUrl.newBuilder().host(host).encodedPath(newPath).build()
                request = request.url(newUrl)
                return chain.proceed(request.build())
            }
        }

        // Reached for empty paths and for paths containing none of the keywords.
        return chain.proceed(originRequest)
    }
}
