/*
 * A process-wide singleton. moduleVersion is not stored and reads SDKInfo.comboVersion on every
 * access, while mTemp is a nullable slot that every reader must null-check.
 */
package com.torvinor.module.platform

import com.torvinor.support.base.info.SDKInfo

/**
 * The old platform module's state: its version and the channel adapter (PlatformTemp) it drove. The
 * "login" module (AccountModule) now holds the channel itself, so nothing sets mTemp.
 */
object PlatformModule {

  val moduleVersion: String
    get() = SDKInfo.comboVersion

  var mTemp: PlatformTemp? = null
}
