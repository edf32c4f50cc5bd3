/*
 * Declares the module contract for reading device, channel and game identity strings and for
 * passing in a domain prefix, game versions and game parameters as nullable strings. InvokeName
 * holds string names for the device, channel, domain, version and game-parameter operations.
 */
package com.landaren.combo.interf

interface IInfoModule : IComboModuleInterfaceRoot {

    fun getDeviceId(): String
    fun getChannelId(): String
    fun getSubChannelId(): String
    fun getGame(): String
    fun getGameBiz(): String

    fun setDomainPrefix(params: String?)

    /**
     * 传入游戏版本号
     */
    fun setGameVersion(params: String?)

    /**
     * 传入游戏的完整版本号
     */
    fun setFullGameVersion(params: String?)

    /**
     * @param game 游戏名
     * @param gameBiz 游戏bizId
     */
    fun setGameParams(game: String?, gameBiz: String?)

    object InvokeName {
        const val GET_DEVICE_ID = "get_device_id"
        const val GET_CHANNEL_ID = "get_channel_id"
        const val GET_SUB_CHANNEL_ID = "get_sub_channel_id"
        const val SET_DOMAIN_PREFIX = "set_domain_prefix"
        const val SET_GAME_VERSION = "set_game_version"
        const val SET_FULL_GAME_VERSION = "set_full_game_version"
        const val SET_GAME_PARAMETERS = "set_game_parameters"
    }
}
