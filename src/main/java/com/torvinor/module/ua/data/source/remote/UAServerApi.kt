/*
 * Declares the Retrofit service for the agreement module: a version comparison, a report of the
 * user's choice, and a fetch of marketing agreement info. Each endpoint is a suspend function, so
 * callers must run it from a coroutine. Query parameters and extra headers come in as maps built
 * by the caller. Every result is wrapped in BaseResponse with a nullable payload.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaRen.support.http.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface UAServerApi {

    /**
     * 对比本地与服务器的版本号
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The payload is nullable, so callers must handle a successful response that carries no
     * version data.
     */
    @GET("combo/granter/api/compareProtocolVersion")
    suspend fun compareProtocolVersion(
        @QueryMap params: Map<String, String?>,
        @HeaderMap headers: Map<String, String?>
    ): BaseResponse<UserAgreementInfoEntity?>

    /**
     * 上报用户授权结果
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json"
    )
    /**
     * The body arrives as a prebuilt RequestBody, so the caller does the encoding; the response
     * payload is untyped.
     */
    @POST(value = "mdk/agreement/api/operateAgreement")
    suspend fun operateAgreement(
        @Body requestBody: RequestBody,
        @HeaderMap headers: Map<String, String?>
    ): BaseResponse<Any?>

    /**
     * 获取营销类条款信息
     */
    @Headers(
        "Content-Type: application/json",
        "Accept: application/json",
        "connect_timeout:3",
        "read_timeout:3",
        "write_timeout:3"
    )
    /**
     * Only this call adds the connect, read and write timeout headers, each with the value 3, on
     * top of the JSON headers.
     */
    @GET("mdk/agreement/api/getAgreementInfos")
    suspend fun getAgreementInfo(
        @QueryMap params: Map<String, String?>,
        @HeaderMap headers: Map<String, String?>
    ): BaseResponse<MarketingAgreementInfoEntity?>
}
