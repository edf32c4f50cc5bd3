/*
 * Holds values a caller supplies. SDKInfo returns each non-empty game, game business, domain
 * prefix or device id here in place of its own configured value.
 */
package com.torvinor.support.base.info

//这里的argument都需要定制化
data class CallerInfo(
    internal var game: String,
    internal var gameBiz: String,
    var gameVersion: String,
    internal var domainPrefix: String,
    var language: String,
    internal var deviceId: String,
    var accountId: String,
) {
    /**
     * Lets code outside this module write the four internal fields.
     */
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setGame(game: String) {
        this.game = game
    }

    fun setGameBiz(gameBiz: String) {
        this.gameBiz = gameBiz
    }

    fun setDomainPrefix(domainPrefix: String) {
        this.domainPrefix = domainPrefix
    }

}
