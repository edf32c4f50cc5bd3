/*
 * Implements UARepository by sending the three network calls to the remote source on ioDispatcher
 * and passing the four cache reads and writes straight to the local source. The remote version
 * check fills in app id, language and channel from UAContext, so callers only give the version
 * pair. The dispatcher defaults to Dispatchers.IO and can be replaced through the constructor.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.MarketingAgreementInfoEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.Result

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultUARepository(
    private val remoteDataSource: UARemoteDataSource,
    private val localDataSource: UALocalDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : UARepository {
    override suspend fun compareProtocolVersion(
        major: Long,
        minimum: Long
    ): Result<UserAgreementInfoEntity> {
        return withContext(ioDispatcher) {
            // A non-null UAContext.appId wins; otherwise the SDK environment's app id is converted
            // to its string form.
            remoteDataSource.compareProtocolVersion(
                UAContext.appId ?: SDKInfo.envInfo.appId.toString(),
                UAContext.language,
                UAContext.channelId,
                major,
                minimum
            )
        }
    }

    override suspend fun getMarketingAgreementInfo(
        uid: String?,
        token: String?,
        countryCode: String?
    ): Result<MarketingAgreementInfoEntity> {
        // Whatever Result the remote source gives back, success or failure, is returned unchanged,
        // and thrown exceptions reach the caller.
        return withContext(ioDispatcher) {
            remoteDataSource.getMarketingAgreementInfo(uid, token, countryCode)
        }

    }

    override suspend fun saveMarketingAgreementState(
        agreementId: Int,
        agreementVersion: Int,
        hasAgreed: Boolean,
        token: String?,
        uid: String?
    ): Result<Any> {
        return withContext(ioDispatcher) {
            remoteDataSource.saveMarketingAgreementState(
                agreementId,
                agreementVersion,
                hasAgreed,
                token,
                uid
            )
        }
    }

    /**
     * The local methods do not switch dispatcher, so any blocking work in the local source runs on
     * the calling thread.
     */
    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity {
        return localDataSource.getExternalUserAgreementInfo()
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity {
        return localDataSource.getInternalUserAgreementInfo(userId)
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        localDataSource.saveExternalUserAgreementInfo(entity)
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        localDataSource.saveInternalUserAgreementInfo(userId, entity)
    }
}
