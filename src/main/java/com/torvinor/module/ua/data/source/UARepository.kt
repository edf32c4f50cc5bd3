/*
 * Single entry point for agreement data: suspend calls that return Result for network work, plus
 * synchronous reads and writes of cached UserAgreementCacheEntity records, one external and one
 * for each user id.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaRen.support.http.Result

interface UARepository {
    /**
     * Callers give only the version pair; app, language and channel details are left to the
     * implementation.
     */
    suspend fun compareProtocolVersion(major: Long, minimum: Long): Result<UserAgreementInfoEntity>

    /**
     * 获取营销协议信息
     */
    suspend fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?,
    ): Result<MarketingAgreementInfoEntity>

    /**
     * 保存营销协议状态
     */
    suspend fun saveMarketingAgreementState(
        agreementId: Int,
        agreementVersion: Int,
        hasAgreed: Boolean,
        token: String?,
        uid: String?
    ): Result<Any>


    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity

    /**
     * Unlike the external record, this one is kept separately for each userId.
     */
    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity


    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)

}
