/*
 * Asks the server for gzip on requests that have a body and no Accept-Encoding of their own, then
 * unzips the reply itself. Only responses with code 200 are rebuilt: the body is read fully into
 * memory, decompressed when a gzip header is found, and wrapped again with its original media
 * type.
 */
package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class GzipRequestInterceptorKt: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests without a body, and those that already set Accept-Encoding, pass through
        // unchanged.
        if (request.body == null || request.header("Accept-Encoding") != null) {
            return chain.proceed(request)
        }
        val response = chain.proceed(
            request.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build()
        )
        //gzip压缩的响应体
        if (response.code != 200) {
            return response
        }
        val mediaType = response.body?.contentType()
        var responseBody = response.body?.bytes()

        var containsGzip = false
        //是否包含gzip响应头
        for (s in response.headers.names()) {
            // Header names and the "gzip" value are both matched without regard to case.
            if (s.equals("Accept-Encoding", true) || s.equals("Content-Encoding", true)) {
                if (response.headers[s]?.contains("gzip", true) == true) {
                    containsGzip = true
                    break
                }
            }
        }
        //解压
        if (containsGzip) {
            responseBody = GZIPUtils.uncompress(responseBody)
        }
        return response.newBuilder().body(
            if (null != responseBody) {
                responseBody.toResponseBody(mediaType)
            } else {
                null
            }
        ).build()
    }
}
