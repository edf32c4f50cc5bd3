/*
 * Uploads JSON arrays with one shared OkHttp client. buildInternalCall checks the URL, posts the
 * array as UTF-8 JSON and enqueues the call; the outcome reaches the BaseCallback on an OkHttp
 * worker thread. A URL that cannot be parsed fails at once, on the caller's thread, with a null
 * code.
 */
package com.landaren.astrolabe.network

import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.log.log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import java.io.IOException

/**
 * Posts the monitor's events (a JSON array) in the background; the callback gets the answer.
 */
class RequestManager private constructor() {

    private val client = OkHttpClient()

    /**
     * An answer with a 2xx status is a success; any other status, no answer or a URL that is none,
     * a failure.
     */
    fun buildInternalCall(url: String, body: JSONArray, callback: BaseCallback) {
        val httpUrl = url.toHttpUrlOrNull() ?: return callback.onFail(null, "not a URL: $url")
        val request = Request.Builder()
            .url(httpUrl)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                log.e(TAG, "upload to $url failed", e)
                // With no answer, such as a timeout or a refused connection, the code is null and
                // the message is the exception's.
                callback.onFail(null, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if reading throws; a missing body reads as an empty
                // string.
                val text = response.use { it.body?.string() ?: "" }
                // isSuccessful covers 200 to 299. A 404, for example, goes to onFail with 404 and
                // the body text.
                if (response.isSuccessful) callback.onSuccess(text) else callback.onFail(response.code, text)
            }
        })
    }

    companion object {
        private const val TAG = "RequestManager"
        /**
         * Created eagerly; every upload shares this one client and its connection pool.
         */
        private val instance = RequestManager()

        fun getInstance() = instance
    }
}
