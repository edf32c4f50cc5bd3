/*
 * Stores one callback of each kind, replaced by its setter and kept until set again, and one
 * result method per kind that reads it. Login and logout map codes three ways, init and exit two
 * ways, and pay through Constants.SUCCESS and Constants.CANCEL. A result with no callback stops at
 * the null check. callOtherResult skips the stored callbacks and sends straight to the game
 * callback as JSON.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

/**
 * Holds the login module's callbacks while a channel adapter (PlatformTemp) works, and turns the
 * adapter's result codes into calls on them: 0 is success; -102 (login), -105 (logout), -108 (pay)
 * and -112 (exit) are cancels; any other code is a failure with that code. An exit callback has no
 * cancel of its own, so an exit cancel reaches it as a failure with code -112. A result with no
 * stored callback is dropped.
 */
class CallbackManager private constructor() {

  /**
   * One shared instance for Kotlin and Java callers.
   */
  companion object {
    @JvmField
    val instance: CallbackManager = CallbackManager()

    @JvmStatic
    fun getInstance(): CallbackManager = instance
  }

  private var initCallback: IAccountModule.IAccountModuleInitCallback? = null
  private var login: IAccountModule.ILoginCallback? = null
  private var logoutCallback: IAccountModule.ILogoutCallback? = null
  private var payCallback: IAccountModule.IPayCallback? = null
  private var exitCallback: IAccountModule.IExitCallback? = null
  private var notify: IAccountModule.IMiHoYoSDKNotifyCallback? = null

  val loginCallback: IAccountModule.ILoginCallback?
    get() = login

  /**
   * For the adapter to report account events it raises by itself (e.g. onAccountSwitch).
   */
  val notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback?
    get() = notify

  fun setInitCallback(callback: IAccountModule.IAccountModuleInitCallback?) {
    initCallback = callback
  }

  fun setLoginCallback(callback: IAccountModule.ILoginCallback?) {
    login = callback
  }

  fun setLogoutCallback(callback: IAccountModule.ILogoutCallback?) {
    logoutCallback = callback
  }

  fun setPayCallback(callback: IAccountModule.IPayCallback?) {
    payCallback = callback
  }

  fun setExitCallback(callback: IAccountModule.IExitCallback?) {
    exitCallback = callback
  }

  fun setNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback?) {
    notify = callback
  }

  fun callInitResult(code: Int, msg: String) {
    val callback = initCallback ?: return
    // Init has no cancel: any nonzero code, -102 included, is a failure that carries msg in a
    // RuntimeException.
    if (code == 0) callback.onSuccess(msg) else callback.onFailed(code, RuntimeException(msg))
  }

  /**
   * data is the login answer as LoginVerifyEntity.toMap gives it (open_id, combo_token,
   * account_type and the keys of the verify data).
   */
  @JvmOverloads
  fun callLoginResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
    val callback = login ?: return
    when (code) {
      0 -> {
        // A success without data still gives a response, with null open_id and combo_token.
        val result = data ?: emptyMap()
        // The entity's first field is null, and the device, channel and app ids come from SDKInfo.
        // account_type is parsed from its string form: "2" gives 2, while a missing value or "x"
        // gives 0. The whole answer is passed along again as JSON.
        callback.onSuccess(
          msg, IAccountModule.ComboLoginResponseEntity(
            null,
            result["open_id"]?.toString(),
            result["combo_token"]?.toString(),
            SDKInfo.deviceId(),
            SDKInfo.channelId,
            SDKInfo.envInfo.appId,
            result["account_type"]?.toString()?.toIntOrNull() ?: 0,
            JSONObject(result)
          )
        )
      }
      -102 -> callback.onCancel()
      else -> callback.onFailed(code, RuntimeException(msg))
    }
  }

  fun callLogoutResult(code: Int, msg: String) {
    val callback = logoutCallback ?: return
    when (code) {
      0 -> callback.onSuccess(msg)
      -105 -> callback.onCancel()
      else -> callback.onFailed(code, RuntimeException(msg))
    }
  }

  fun callExitResult(code: Int, msg: String) {
    val callback = exitCallback ?: return
    // Any nonzero code fails, -112 included.
    if (code == 0) callback.onSuccess(msg) else callback.onFailed(code, RuntimeException(msg))
  }

  fun callPayResult(code: Int, msg: String) {
    val callback = payCallback ?: return
    when (code) {
      // A pay success carries no order data: null and an empty map.
      Constants.SUCCESS -> callback.onSuccess(msg, null, emptyMap<String, Any>())
      Constants.CANCEL -> callback.onCancel(msg)
      else -> callback.onFailure(code, RuntimeException(msg))
    }
  }

  /**
   * No callback is stored for these; the result goes to the game callback under "login_will_enter_game".
   */
  fun callWillEnterGameResult(code: Int, msg: String) {
    callOtherResult("login_will_enter_game", code, msg)
  }

  /**
   * Sends {"ret": code, "msg": msg} to the game callback under the full call name (e.g.
   * "login_get_product_list").
   */
  fun callOtherResult(func: String, code: Int, msg: String) {
    val result = JSONObject()
    result.put("ret", code)
    result.put("msg", msg)
    // Called directly on the caller's thread; nothing here posts to the main thread.
    SDKConfig.instance.callback(func, result.toString())
  }
}
