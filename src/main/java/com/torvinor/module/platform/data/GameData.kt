/*
 * Holds the current server and role for the player. A non-empty serverId counts as having entered
 * the game. clear blanks every field and passes null to the tracer.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.landaren.combo.SDKInternalTracer

/**
 * 游戏用户数据
 */
class GameData {

  /**
   * 当前区服ID
   */
  var serverId: String = ""

  /**
   * 当前区服名称
   */
  var serverName: String = ""

  /**
   * 当前角色ID
   */
  var roleId: String = ""

  /**
   * 当前角色名称
   */
  var roleName: String = ""

  /**
   * 角色等级
   */
  var roleLevel: String = ""

  var extData: HashMap<String, String> = HashMap()

  fun isEnterGame(): Boolean {
    return !TextUtils.isEmpty(serverId);
  }

  /**
   * Returns def only when the key is absent.
   */
  fun getExtData(key: String, def: String?): String? {
    return if (extData.containsKey(key)) extData[key] else def
  }

  fun clear() {
    serverId = ""
    serverName = ""
    roleId = ""
    roleName = ""
    roleLevel = ""
    // This puts in a new map instead of emptying the old one, so any reference held elsewhere
    // keeps its entries.
    extData = hashMapOf()
    SDKInternalTracer.setGameRoleInfo(null)
  }

  override fun toString(): String {
    return "GameData(serverId='$serverId', serverName='$serverName', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', extData=$extData)"
  }
}
