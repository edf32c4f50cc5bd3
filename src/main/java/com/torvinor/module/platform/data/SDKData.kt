/*
 * The only instance is reached as SDKData.instance from Kotlin, or getInstance() from Java, and
 * the private constructor prevents any other. userData and initData can be replaced whole, while
 * gameData stays one fixed reference. channelParams is not stored: each read asks ConfigCenter
 * again, so it follows the current environment.
 */
package com.torvinor.module.platform.data

import com.torvinor.support.config.ConfigCenter
import com.torvinor.support.config.EnvConfig

/**
 * What the login module keeps about the current session: the verified user, the game's role and
 * server, and the client settings from the server.
 */
internal class SDKData private constructor() {

  /**
   * Null while nobody is logged in.
   */
  var userData: UserData? = null

  val gameData: GameData = GameData()

  var initData: InitData = InitData()

  /**
   * The settings of the current environment (game biz, app key ...), read from ConfigCenter.
   */
  val channelParams: EnvConfig
    get() = ConfigCenter.currentConfig()

  companion object {
    // @JvmField exposes instance to Java as a plain static field, next to the getInstance()
    // accessor.
    @JvmField
    val instance: SDKData = SDKData()

    @JvmStatic
    fun getInstance(): SDKData = instance
  }
}
