/*
 * Wraps each OkHttp call and, when needReport allows, records an ordered map of the request plus
 * either the response line, headers and body or the exception stack trace, with elapsed time.
 * handleRequest builds the request part for both outcomes, and bodyEncoded and isPlaintext decide
 * whether a body is kept as text. The map is wrapped under KEY_HTTP_INFO and passed to
 * callbackReport and then to KibanaDataReport. The response returned to the caller keeps its body
 * readable.
 */
package com.torvinor.support.base

import android.util.Log
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset

open class ReportInterceptor: Interceptor {

    private val utf8: Charset = Charset.forName("UTF-8")

    private val binaryTips: String = "binary content"

    /** Credential headers (lower case, as toMultimap gives them) that are never uploaded. */
    private val credentialHeaders: Set<String> = setOf("authorization", "proxy-authorization", "cookie", "set-cookie")

    /**
     * Keys of the per-call report map, which is nested under KEY_HTTP_INFO before it is handed on.
     */
    object ReportKey {
        const val KEY_MODULE: String = "module"
        const val KEY_PROTOCOL: String = "protocol"
        const val KEY_HTTP_CODE: String = "http_code"
        const val KEY_URL: String = "url"
        const val KEY_METHOD: String = "method"
        const val KEY_EXCEPTION_MESSAGE: String = "exception_message"
        const val KEY_RECEIVED_RESPONSE_TIME: String = "received_response_time"
        const val KEY_HTTP_INFO: String = "http_info"

        // request
        const val KEY_REQUEST_LINE: String = "request_line"
        const val KEY_REQUEST_HEADERS: String = "request_headers"
        const val KEY_REQUEST_BODY: String = "request_body"

        //response
        const val KEY_RESPONSE_LINE: String = "response_line"
        const val KEY_RESPONSE_HEADERS: String = "response_headers"
        const val KEY_RESPONSE_BODY: String = "response_body"
        const val KEY_RESPONSE_MESSAGE: String = "response_message"

    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // Taken before proceed, so the reported time covers the network call and the reading of
        // the response body.
        val requestTimeStamp: Long = System.currentTimeMillis()
        // Set as soon as proceed returns, so the catch can tell a failed call from a failure while
        // the report was being built.
        var received: Response? = null

        try {
            val response: Response = chain.proceed(request)
            received = response

            if (needReport(request, response, null)) {
                val reportData: MutableMap<String, Any> = handleRequest(request)
                // One string such as {protocol: http/1.1, http_code: 200, response_message: OK},
                // in the same style as the request line.
                reportData[ReportKey.KEY_RESPONSE_LINE] = "{protocol: ${response.protocol}" +
                    ", http_code: ${response.code}" +
                    ", response_message: ${response.message}" +
                    "}"

                val headers: Map<String, List<String>> = response.headers.toMultimap().filterKeys { it !in credentialHeaders }
                if (headers.isNotEmpty()) {
                    reportData[ReportKey.KEY_RESPONSE_HEADERS] = headers
                }

                val responseBody: ResponseBody? = response.body

                // A compressed body, for example with Content-Encoding gzip, is not decoded; only
                // a placeholder is stored.
                if (bodyEncoded(response.headers)) {
                    reportData[ReportKey.KEY_RESPONSE_BODY] = "encoded body"
                } else if (responseBody != null) {
                    val source: BufferedSource = responseBody.source()
                    // Buffer the entire body.
                    source.request(Long.MAX_VALUE)
                    val buffer: Buffer = source.buffer()

                    var charset: Charset? = utf8
                    val contentType: MediaType? = responseBody.contentType()
                    if (null != contentType) {
                        charset = contentType.charset(utf8)
                    }

                    if (!isPlaintext(buffer)) {
                        reportData[ReportKey.KEY_RESPONSE_BODY] = binaryTips
                    } else {
                        // An empty body with length 0 adds no key, while an unknown length of -1
                        // still reads the text; the text comes from a clone because reading the
                        // buffer itself would consume the bytes and leave the caller an empty
                        // body.
                        if (responseBody.contentLength() != 0L) {
                            reportData[ReportKey.KEY_RESPONSE_BODY] =
                                buffer.clone().readString(charset ?: utf8)
                        }
                    }
                }

                // Elapsed milliseconds; for example, a start of 1000 and a current time of 1250
                // give 250.
                reportData[ReportKey.KEY_RECEIVED_RESPONSE_TIME] =
                    ((System.currentTimeMillis() - requestTimeStamp))

                val httpInfo: HashMap<String, Any> = hashMapOf(
                    ReportKey.KEY_HTTP_INFO to reportData
                )
                // The hook gets the same map object that is then passed to KibanaDataReport, so
                // its changes carry over.
                callbackReport(httpInfo)
                KibanaDataReport.instance.report(httpInfo)
            }

            return response
        } catch (e: Exception) {
            if (needReport(request, null, e)) {
                val reportData: MutableMap<String, Any> = handleRequest(request)
                reportData[ReportKey.KEY_EXCEPTION_MESSAGE] = Log.getStackTraceString(e)

                reportData[ReportKey.KEY_RECEIVED_RESPONSE_TIME] =
                    ((System.currentTimeMillis() - requestTimeStamp))

                val httpInfo: HashMap<String, Any> = hashMapOf(
                    ReportKey.KEY_HTTP_INFO to reportData
                )
                callbackReport(httpInfo)
                KibanaDataReport.instance.report(httpInfo)
            }
            // A response that was received is the caller's even when building its report failed.
            return received ?: throw e
        }
    }


    /**
     * Uses a LinkedHashMap so the request line, headers and body stay ahead of the keys the caller
     * adds later.
     */
    private fun handleRequest(request: Request): MutableMap<String, Any> {
        val reportData: MutableMap<String, Any> = LinkedHashMap()

        val method: String = request.method
        val url = request.url.toUrl().toString()
        val protocol: String = request.url.toUrl().protocol

        reportData[ReportKey.KEY_REQUEST_LINE] =
            "{method: $method, url: $url, protocol: $protocol}"

        val headers: Map<String, List<String>> = request.headers.toMultimap().filterKeys { it !in credentialHeaders }
        if (headers.isNotEmpty()) {
            reportData[ReportKey.KEY_REQUEST_HEADERS] = headers
        }

        val requestBody: RequestBody? = request.body
        if (requestBody != null) {
            val buffer: Buffer = Buffer()
            requestBody.writeTo(buffer)

            val contentType: MediaType? = requestBody.contentType()
            var charset: Charset? = utf8
            if (contentType != null) {
                charset = contentType.charset(utf8)
            }

            if (isPlaintext(buffer)) {
                reportData[ReportKey.KEY_REQUEST_BODY] = buffer.readString(charset ?: utf8)
            } else {
                reportData[ReportKey.KEY_REQUEST_BODY] = binaryTips
            }
        }

        return reportData
    }


    /**
     * True for any Content-Encoding other than identity, such as gzip or br; a missing header, or
     * identity in any letter case, gives false.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            // Samples at most the first 64 bytes, and at most 16 code points of them, without
            // consuming the original buffer; an empty buffer passes as plaintext.
            val byteCount = if (buffer.size < 64) buffer.size else 64
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Tabs, newlines and carriage returns pass as whitespace, while other control
                // characters such as NUL mark the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (_: EOFException) {
            false
        }
    }

    /**
     * 只有返回true 才会上传到kibana
     */
    open fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
        // The default reports every call; response is null on the failure path and e is null on
        // the success path.
        return true
    }

    /**
     * A hook with an empty default that receives the wrapped report map before KibanaDataReport
     * does.
     */
    open fun callbackReport(reportDataMap: MutableMap<String, Any>) {}


}
