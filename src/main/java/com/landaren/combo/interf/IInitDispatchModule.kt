/*
 * Setters the game calls during startup. Each takes one nullable string, except the environment
 * and game-biz pair, which is typed.
 */
package com.landaren.combo.interf

/**
 * The "all" module: what the game sets while the SDK starts.
 */
interface IInitDispatchModule : IComboModuleInterfaceRoot {
    fun setDeviceId(params: String?)

    fun setEnvironmentForInit(params: String?)

    fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String)

    fun setLanguageForInit(lang: String?)

    fun setVolume(params: String?)
}
