/*
 * Holds mutable fields with defaults and no logic. disableYSDKGuard starts true and keeps that
 * value until the server's answer sets it.
 */
package com.torvinor.module.platform.data

/**
 * The client settings from the server's getConfig answer (PlatformApiServer.InitEntity.toInitData).
 * Until that answer comes the user agreement stays on, scan login off, and analysis at its default
 * level (1).
 */
class InitData {
  var protocol: Boolean = true

  var qrEnabled: Boolean = false

  var disableYSDKGuard: Boolean = true

  /**
   * 1 = default, 2 = ERROR, 3 = WARNING
   */
  var analysisType: Int = 1
}
