/*
 * Lets a request set its own timeouts through the connect_timeout, read_timeout and write_timeout
 * headers, each in seconds. Any header that is missing or empty falls back to 20 seconds.
 */
package com.landaRen.support.http

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

object TimeoutHeaderInterceptor:Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        //将 Request 中对应 header 自定义数据取出
        val request = chain.request()
        val connectTimeoutStr = request.header("connect_timeout")
        val readTimeoutStr = request.header("read_timeout")
        val writeTimeoutStr = request.header("write_timeout")

        var connectTimeout = 20
        var readTimeout = 20
        var writeTimeout = 20
        //如果自定义数据不为空，则将 Chain 更改为对应的超时时间
        if (!TextUtils.isEmpty(connectTimeoutStr)) {
            // A value that is not a number makes toInt throw NumberFormatException, and the call
            // fails.
            connectTimeout = connectTimeoutStr!!.toInt()
        }
        if (!TextUtils.isEmpty(readTimeoutStr)) {
            readTimeout = readTimeoutStr!!.toInt()
        }
        if (!TextUtils.isEmpty(writeTimeoutStr)) {
            writeTimeout = writeTimeoutStr!!.toInt()
        }
        // For example, read_timeout "5" on its own gives 20 s connect, 5 s read and 20 s write.
        // The headers stay on the request, so TimeoutHeaderRemovalInterceptor must run after this
        // one to strip them.
        return chain.withConnectTimeout(connectTimeout, TimeUnit.SECONDS)
            .withReadTimeout(readTimeout, TimeUnit.SECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.SECONDS)
            .proceed(chain.request())
    }
}
