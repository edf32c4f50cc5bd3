/*
 * Mutable holder of module settings; fields default to empty or zero.
 */
package com.torvinor.framework.module.info

/**
 * @类说明 游戏各模块相关信息的数据类。
 */
class InfoData {
    var domain = ""
    var appId = 0
    var appKey = ""
    var channelVersion = ""
    var gameType = ""
    var gameBiz : String? = ""
}
