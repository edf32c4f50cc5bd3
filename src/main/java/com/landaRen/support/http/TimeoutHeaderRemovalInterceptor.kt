/*
 * Strips the connect_timeout, read_timeout and write_timeout headers so they are not sent, and
 * leaves other headers untouched. It must run after TimeoutHeaderInterceptor, or the custom
 * timeouts are never read.
 */
package com.landaRen.support.http

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response

//移除自定义的超时 header 后再发出请求
object TimeoutHeaderRemovalInterceptor:Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (!TextUtils.isEmpty(request.header("connect_timeout"))) {
            builder.removeHeader("connect_timeout")
        }
        if (!TextUtils.isEmpty(request.header("read_timeout"))) {
            builder.removeHeader("read_timeout")
        }
        if (!TextUtils.isEmpty(request.header("write_timeout"))) {
            builder.removeHeader("write_timeout")
        }
        return chain.proceed(builder.build())
    }
}
