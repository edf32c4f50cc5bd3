package com.torvinor.module.push

import android.content.Context
import com.landaren.combo.framework.ComboInternal
import com.torvinor.module.download.utils.getLauncherActivity as launcherActivityOf

/**
 * What the push module reads from the rest of the SDK: the role and server the game entered, and the
 * app's launcher activity.
 */
object PushUtils {
    /**
     * The role id the game gave on enter_game; empty before.
     */
    fun getRoleId(): String? = ComboInternal.accountChannelInternal().roleId

    /**
     * The server id (region) the game gave on enter_game; empty before.
     */
    fun getRegion(): String? = ComboInternal.accountChannelInternal().serverId

    /**
     * The launcher activity of this package (the download module's lookup), or null.
     */
    fun getLauncherActivity(context: Context?): Class<*>? = context?.let { launcherActivityOf(it) }
}
