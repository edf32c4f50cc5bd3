/*
 * Builds and caches the OkHttp client and the Retrofit instances behind the suspend services, and
 * holds the texts shown for error statuses. addInterceptor rebuilds the client and empties the
 * Retrofit cache, so only services created afterwards use the new chain. StatusTextInterceptor
 * reads the texts on every reply, so setTimeOutNotice takes effect at once.
 */
package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Entry for the coroutine (suspend) Retrofit services. Their client reads the per-request timeout
 * headers, strips them, unpacks gzip replies and turns error statuses into an IOException carrying
 * the user text (see setTimeOutNotice), which APIUtils.wrap then returns as Result.Error.
 */
object HttpUtilsKt {

    private const val TIME_OUT = 20L

    @Volatile
    var httpError429: String = "Too many requests, please try again later"

    /**
     * Patterns taking the status code, e.g. "Server error(%s)".
     */
    @Volatile
    var httpError4xx: String = "Request error(%s)"

    @Volatile
    var httpErrorServer5xx: String = "Server error(%s)"

    /**
     * Guarded by the object's lock and kept so that each rebuild adds them again in their original
     * order.
     */
    private val added = ArrayList<Interceptor>()

    /**
     * Rebuilt when an interceptor is added; the added ones run first, so they see and may change
     * each request before the timeout headers are read.
     */
    @Volatile
    private var client: OkHttpClient = build()

    /**
     * Emptied when an interceptor is added; services made before keep the client they were made
     * with.
     */
    private val retrofits = HashMap<String, Retrofit>()

    @JvmStatic
    @Synchronized
    fun addInterceptor(interceptor: Interceptor) {
        // An interceptor already present (by equals) is ignored, so registering it again does not
        // make it run twice per request.
        if (added.contains(interceptor)) {
            return
        }
        added.add(interceptor)
        client = build()
        // Cached Retrofits hold the old client, so they are dropped and create builds new ones on
        // demand.
        retrofits.clear()
    }

    /**
     * The service for baseUrl (which ends with "/"), sharing one Retrofit per base.
     */
    @JvmStatic
    @Synchronized
    fun <T> create(service: Class<T>, baseUrl: String): T {
        // Keyed on the exact string, so two spellings of one base make two Retrofits.
        val retrofit = retrofits.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        }
        return retrofit.create(service)
    }

    private fun build(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        added.forEach { builder.addInterceptor(it) }
        // StatusTextInterceptor is added last, so it is innermost: it sees each reply before the
        // others, and its IOException passes up through all of them.
        return builder
            .addInterceptor(TimeoutHeaderInterceptor)
            .addInterceptor(TimeoutHeaderRemovalInterceptor)
            .addInterceptor(GzipRequestInterceptorKt())
            .addInterceptor(StatusTextInterceptor)
            .build()
    }

    private object StatusTextInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            val code = response.code
            // The 429 branch comes first because when takes the first match; any code outside 400
            // to 599 passes through untouched.
            val text = when {
                code == 429 -> httpError429
                code in 400..499 -> String.format(httpError4xx, code)
                code in 500..599 -> String.format(httpErrorServer5xx, code)
                else -> return response
            }
            // The caller never gets this response, so it is closed here to release the connection.
            // For example, 404 with the default text throws IOException("Request error(404)").
            response.close()
            throw IOException(text)
        }
    }
}

/**
 * The texts for status 429, 4xx and 5xx replies of the HttpUtilsKt services; "(%s)" is appended
 * to the last two for the status code, so "Server error" shows as "Server error(503)". A null or
 * empty text keeps the current one.
 */
fun setTimeOutNotice(httpError429: String?, httpError4xx: String?, httpErrorServer5xx: String?) {
    if (!httpError429.isNullOrEmpty()) {
        HttpUtilsKt.httpError429 = httpError429
    }
    if (!httpError4xx.isNullOrEmpty()) {
        HttpUtilsKt.httpError4xx = "$httpError4xx(%s)"
    }
    if (!httpErrorServer5xx.isNullOrEmpty()) {
        HttpUtilsKt.httpErrorServer5xx = "$httpErrorServer5xx(%s)"
    }
}
