/*
 * Defines the base class that every platform adapter extends. Subclasses must supply init, login,
 * logout, pay, exit, exitType and logoutType. Every other hook has a default that only logs its
 * name and returns false, null, an empty value or -1. The lifecycle hooks take the same parameters
 * as the Android Activity and Application callbacks, so a host can forward those calls as they
 * are. The class holds no fields and enforces no call order.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.GameData

abstract class PlatformTemp {

  open fun attachBaseContext(context: Context) {
    ComboLog.i("attachBaseContext")
  }

  open fun appOnCreate(app: Application) {
    ComboLog.i("appOnCreate")
  }

  open fun setEnv(env: String) {
    ComboLog.i("setEnv")
  }

  open fun setGameResType(type: String?) {
    ComboLog.i("setGameResType")
  }

  abstract fun init()

  /**
   * Returns an empty string unless overridden, so an adapter without this feature reports no
   * account name instead of failing.
   */
  open val accountName: String get() {
    ComboLog.i("getAccountName")
    return ""
  }

  /**
   * A new HashMap is built on each call, so a caller that fills the result does not change what
   * later calls return.
   */
  open fun getQrRawData(): Map<String, Any> {
    ComboLog.i("getQrRawData")
    return hashMapOf<String, Any>()
  }

  /**
   * The default calls onSuccess at once on the calling thread, before returning, and passes null,
   * so callers must accept a null payload.
   */
  open fun getAiData(callback: PlatformSimpleCallback<Map<String, Any>, Any?>) {
    callback.onSuccess(null)
  }

  abstract val exitType: Int

  open fun exitGame() {
    ComboLog.i("exitGame")
  }

  abstract val logoutType: Int

  abstract fun login()

  abstract fun logout()

  /**
   * Each has* check returns false by default and its open* partner only logs, so a caller that
   * checks has* first skips the no-op open* call.
   */
  open fun hasForum(): Boolean {
    ComboLog.i("hasForm")
    return false
  }

  open fun openForum() {
    ComboLog.i("openForum")
  }

  open fun hasUserCenter(): Boolean {
    ComboLog.i("hasUserCenter")
    return false
  }

  open fun openUserCenter() {
    ComboLog.i("openUserCenter")
  }

  open fun hasCustomerService(): Boolean {
    ComboLog.i("hasCustomerService")
    return false
  }

  open fun openCustomerService() {
    ComboLog.i("openCustomerService")
  }

  open fun onEnterGame(data: GameData) {
    ComboLog.i("onEnterGame data:$data")
  }

  open fun onCreateRole(data: GameData) {
    ComboLog.i("onCreateRole data:$data")
  }

  open fun onLevelUp(data: GameData) {
    ComboLog.i("onLevelUp data:$data")
  }

  /**
   * Null unless overridden; an adapter overrides it to return extra fields for order creation.
   */
  open val createOrderSpecialInfo: Map<String, Any>? get() = null

  /**
   * Every parameter is nullable, so each implementation must handle any of them missing.
   */
  abstract fun pay(
    amount: Int?,
    gameProductId: String?,
    productName: String?,
    productDesc: String?,
    expand: String?,
    orderId: String?,
    currency: String?,
    foreignSerial: String?,
    encodeOrder: String?,
    gameData: GameData?
  )

  open fun onStart() {
    ComboLog.i("onStart")
  }

  open fun onResume() {
    ComboLog.i("onResume")
  }

  open fun onRestart() {
    ComboLog.i("onRestart")
  }

  open fun onPause() {
    ComboLog.i("onPause")
  }

  open fun onStop() {
    ComboLog.i("onStop")
  }

  open fun onDestroy() {
    ComboLog.i("onDestroy")
  }

  open fun onNewIntent(intent: Intent?) {
    ComboLog.i("onNewIntent")
  }

  open fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>?,
    grantResults: IntArray?
  ) {
    ComboLog.i("onRequestPermissionsResult")
  }

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    ComboLog.i("onActivityResult")
  }

  open fun onSaveInstanceState(outState: Bundle?) {
    ComboLog.i("onSaveInstanceState")
  }

  open fun onConfigurationChanged(newConfig: Configuration?) {
    ComboLog.i("onConfigurationChanged")
  }

  open fun onBackPressed() {
    ComboLog.i("onBackPressed")
  }

  open fun onAppBackground() {
    ComboLog.i("onAppBackground")
  }

  open fun onAppForward() {
    ComboLog.i("onAppForward")
  }

  /**
   * This overload and getProductList(currency, data) are separate members, so overriding one
   * leaves the other as a logging no-op.
   */
  open fun getProductList(paramMap: Map<String, Any>?) {
    ComboLog.i("getProductList")
  }

  open fun getLoadUserAgreementResult(paramMap: Map<String, Any>?) {
    ComboLog.i("getLoadUserAgreementResult paramMap $paramMap")
  }

  open fun guardian() {
    ComboLog.i("guardian")
  }

  open fun realName() {
    ComboLog.i("realName")
  }

  open fun bind() {
    ComboLog.i("bind")
  }

  open fun getBindState(): String {
    ComboLog.i("getBindState")
    return ""
  }

  abstract fun exit()

  open fun getProductList(currency: String?, data: String?) {
    ComboLog.i("getProductList currency:$currency, data:$data")
  }

  open fun setProducts(data: String?) {
    ComboLog.i("setProducts data:$data")
  }

  open fun showPromotionalMessage() {
    ComboLog.i("showPromotionalMessage")
  }

  /**
   * Returns null by default rather than an empty list.
   */
  open fun getCallFuncName(): List<String>? {
    return null
  }

  /**
   * Returns -1 unless overridden and, unlike most hooks here, logs nothing.
   */
  open fun getAiTime(): Int {
    return -1
  }

}
