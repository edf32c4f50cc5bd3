/*
 * Reads and writes user agreement cache entities as JSON strings in the "user_agreement"
 * preference file, through PreferenceTools and GsonUtils. Each key is a prefix built from
 * UAContext env and language plus either a user id or the launch-time suffix. The prefix is
 * rebuilt on every call, so changing env or language switches to a separate set of entries without
 * touching the old ones. The public getters never return null and fall back to a fresh entity.
 */
package com.torvinor.module.ua.data.source.local

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UALocalDataSource
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools

object UALocalDataSourceImpl : UALocalDataSource {

    /**
     * Every entry this object reads or writes lives in this one preference file.
     */
    private const val NAME_CACHE_FILE = "user_agreement"

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity {
        // The launch-time entry sits in the same key space as user ids, under the fixed suffix
        // "launch_key_default". An entry never saved reads as a fresh entity.
        return getProtocol("launch_key_default") ?: UserAgreementCacheEntity()
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        // Writes under the same suffix the external getter reads, so a save followed by a get in
        // the same env and language returns this entity.
        saveProtocol("launch_key_default", entity)
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity {
        // Each user id has its own entry, so an id never saved reads as a fresh entity.
        return getProtocol(userId) ?: UserAgreementCacheEntity()
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        saveProtocol(userId, entity)
    }

    private fun prefixKey(): String {
        // Example: if env renders as "prod" and language as "en", user "42" is stored under
        // "protocol_prod_en_42".
        return "protocol_${UAContext.env}_${UAContext.language}_"
    }

    private fun getProtocol(key: String): UserAgreementCacheEntity? {
        val previous = PreferenceTools.getString(
            ComboApplication.getContext(),
            NAME_CACHE_FILE, prefixKey() + key
        )
        ComboLog.d("Cache of protocol: $previous")
        // A missing or empty stored string is treated as absent so the public getters can
        // substitute a new entity; anything else is parsed by Gson.
        return if (previous.isNullOrEmpty()) null else GsonUtils.toBean(
            previous,
            UserAgreementCacheEntity::class.java
        )
    }

    private fun saveProtocol(key: String, entity: UserAgreementCacheEntity) {
        ComboLog.d(entity.toString())
        val value = GsonUtils.toString(entity)
        // An empty serialization is not written, which leaves any earlier value for this key in
        // place.
        if (!value.isNullOrEmpty()) {
            PreferenceTools.saveString(
                ComboApplication.getContext(),
                NAME_CACHE_FILE, prefixKey() + key, value
            )
        }
    }
}
