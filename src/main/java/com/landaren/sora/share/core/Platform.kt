/*
 * Plugin contract for one share target. ShareManager calls init at registration and stores the
 * platform under identity(), then routes each share to share().
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

/**
 * 分享平台. Implementations are loaded by class name, so each needs a public no-argument constructor.
 */
interface Platform {
    /**
     * Shares data as shareType (see [ShareConstants.ShareTypeConst]); the result goes through ShareManager.dispatch*.
     */
    fun share(activity: Activity, shareType: String, data: ShareData)

    /**
     * Called from ShareManager.injectPlatformAndInit before the platform is added to the registry.
     */
    fun init(context: Context)

    /**
     * The platform id, one of [ShareConstants.SharePlatformConst].
     */
    fun identity(): String
}
