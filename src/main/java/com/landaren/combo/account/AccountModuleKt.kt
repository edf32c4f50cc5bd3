/*
 * Selects the account module: ChannelProxyModule for a configured "jar_name" class, otherwise
 * MDKCNModule.
 */
package com.landaren.combo.account

import com.torvinor.support.config.ConfigCenter

internal val channelImpl: BaseChannelAccountModule =
    ConfigCenter.runtimeConfig().extensionValue("jar_name")?.run {
        ChannelProxyModule(this)
    } ?: MDKCNModule
