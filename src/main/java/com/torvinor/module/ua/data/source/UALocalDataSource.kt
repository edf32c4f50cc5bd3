/*
 * Only the interface: one get/save pair for the single device entry, and one get/save pair keyed
 * by user id. UserAgreementHandler always saves the entity it got from the matching get, after
 * changing its fields.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity

/**
 * The device's record of the agreement: the external entry for the launch-time agreement (no
 * user), the internal ones per user id. An entry never saved reads as a fresh entity.
 */
interface UALocalDataSource {

    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity

    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)
}
