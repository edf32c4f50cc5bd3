/*
 * Contract for the network side of the agreement module: a version comparison, and fetching and
 * saving marketing agreement choices, each a suspend call that returns Result.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaRen.support.http.Result

interface UARemoteDataSource {

    /**
     * appId arrives already resolved to a string, and language and channelId are passed in rather
     * than looked up.
     */
    suspend fun compareProtocolVersion(appId: String, language: String,channelId: Int,major: Long,minimum: Long): Result<UserAgreementInfoEntity>
    /**
     * 获取营销协议信息
     */
    suspend fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?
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

}
