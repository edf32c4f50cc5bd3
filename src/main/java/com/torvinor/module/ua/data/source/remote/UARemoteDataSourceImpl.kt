/*
 * Each of the three suspend calls builds a request, runs it through APIUtils.wrap, and reshapes
 * the wrapped Result. The two queries pass through required, so the repository can treat Success
 * data as non-null. The save call instead maps a missing body to Unit. Error and Loading pass
 * through unchanged in kind.
 */
package com.torvinor.module.ua.data.source.remote

import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.OperateAgreementEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.UARemoteDataSource
import com.landaRen.support.http.APIUtils
import com.landaRen.support.http.HttpUtilsKt
import com.landaRen.support.http.RequestUtils
import com.landaRen.support.http.Result
import java.io.IOException

/**
 * UAServerApi on UADomain.base (read at each call, so a new environment takes effect at once),
 * with UADomain's headers.
 */
object UARemoteDataSourceImpl : UARemoteDataSource {

    /**
     * A new service object is created on every call, and nothing is cached here.
     */
    private fun api(): UAServerApi = HttpUtilsKt.create(UAServerApi::class.java, UADomain.base)

    override suspend fun compareProtocolVersion(
        appId: String,
        language: String,
        channelId: Int,
        major: Long,
        minimum: Long
    ): Result<UserAgreementInfoEntity> {
        // Every value is sent as a string. For example, major 2 and minimum 5 go out as "2" and
        // "5", and channelId 3 goes out as "3".
        val params = mapOf(
            "app_id" to appId,
            "language" to language,
            "major" to major.toString(),
            "minimum" to minimum.toString(),
            "channel_id" to channelId.toString()
        )
        return required(APIUtils.wrap { api().compareProtocolVersion(params, UADomain.getHeaders()) })
    }

    override suspend fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?
    ): Result<MarketingAgreementInfoEntity> {
        // The map is typed Map<String, String?>, so a null uid, token or country code is passed
        // along as null.
        val params = mapOf("uid" to uid, "token" to token, "country_code" to countryCode)
        return required(APIUtils.wrap { api().getAgreementInfo(params, UADomain.getHeaders()) })
    }

    override suspend fun saveMarketingAgreementState(
        agreementId: Int,
        agreementVersion: Int,
        hasAgreed: Boolean,
        token: String?,
        uid: String?
    ): Result<Any> {
        val entity = OperateAgreementEntity()
        entity.agreementId = agreementId
        entity.agreementVersion = agreementVersion
        // hasAgreed true sends ACCEPT and false sends DENY, so a refusal is recorded as well as an
        // acceptance.
        entity.operation =
            if (hasAgreed) OperateAgreementEntity.Operation.ACCEPT else OperateAgreementEntity.Operation.DENY
        entity.token = token
        entity.uid = uid
        // The entity goes out as a request body built from toMap, unlike the two queries, which
        // pass a parameter map.
        val body = RequestUtils.generateRequestBody(entity.toMap())
        // The answer carries no data: a success is the plain fact that the server took it.
        return when (val result = APIUtils.wrap { api().operateAgreement(body, UADomain.getHeaders()) }) {
            is Result.Success -> Result.Success(result.data ?: Unit)
            is Result.Error -> Result.Error(result.t)
            Result.Loading -> Result.Loading
        }
    }

    /**
     * A success without data is an error for the calls whose data is the answer.
     */
    private fun <T> required(result: Result<T?>): Result<T> = when (result) {
        is Result.Success -> result.data?.let { Result.Success(it) } ?: Result.Error(IOException("empty data"))
        is Result.Error -> Result.Error(result.t)
        // Loading is an object, so it is matched without is.
        Result.Loading -> Result.Loading
    }
}
