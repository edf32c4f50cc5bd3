/*
 * Holds the login result for the current user. toDataJSON flattens it into a map: the fixed
 * account fields, the app, channel and device values from SDKInfo, and the top-level keys of the
 * JSON text in data.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.ComboInternal
import org.json.JSONException
import org.json.JSONObject

/**
 * 用户信息
 */
internal class UserData {

  /**
   * combo 账号ID
   */
  var comboId: Long = 0

  /**
   * 登录token
   */
  var token: String = ""

  /**
   * 登录类型
   */
  var accountType: Int = 0

  /**
   * openId
   */
  var openId: String = ""

  /**
   * 是否为游客登录
   */
  var guest: Boolean = false

  /**
   * 是否开启心跳
   */
  var heartBeat: Boolean? = false

  /**
   * 是否为新用户
   */
  var isNewAccount: Boolean? = null

  var data: String = ""

  var channelToken: String = ""

  /**
   * Parses data again on every call. An empty or malformed string throws JSONException here, while
   * toDataJSON skips it.
   */
  fun getDataByKey(key: String?): Any? {
    val dataObj = JSONObject(data)
    if (dataObj.has(key)) {
      return dataObj.get(key)
    }
    return null
  }

  fun toDataJSON(): Map<String, Any?> {
    val res = HashMap<String, Any?>()
    res["app_id"] = SDKInfo.envInfo.appId
    res["channel_id"] = SDKInfo.channelId
    res["combo_id"] = comboId
    res["open_id"] = openId
    res["combo_token"] = token
    res["device_id"] = SDKInfo.deviceId()
    res["heartbeat"] = heartBeat
    res["account_type"] = accountType
    res["asterisk_name"] =
      ComboInternal.accountChannelInternal().asteriskAccountName
    if (!TextUtils.isEmpty(data)) {
      try {
        val dataObj = JSONObject(data)
        val keys = dataObj.keys()
        while (keys.hasNext()) {
          val key = keys.next()
          // Keys from data are written last, so one with the same name as a fixed field, such as
          // combo_id, replaces that field.
          res[key] = dataObj[key]
        }
      } catch (e: JSONException) {
      }
    }
    return res
  }

}
