/*
 * Bridges string-named game calls to the account channel and keeps login, anti-indulgence and
 * fatigue reminders in step with them. The nested Dispatcher parses each call's JSON parameters
 * and routes it to a ForInvoke method, which wraps a typed channel callback and turns its outcome
 * into a numeric result code on a DefaultInvokeCallback. Most interface methods either forward to
 * channelImpl or wrap its callback so ComboLoginManager hears of init, logout, role switch, pay
 * and exit first. The object's init block must run before the init method, and init must run
 * before any dispatched call so that the language interceptor and logout hook are in place.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.Constants
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.trace.MDKTracker.PayEvent
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.SDKInternalTracer
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2 as AntiIndulgenceManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IAccountModule.*
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The three interfaces are delegated to channelImpl, so any member not overridden below goes
 * straight to the channel; the explicit overrides exist to add tracking, confirm dialogs or
 * ComboLoginManager updates around the channel call.
 */
object AccountModule : IChannelModule by channelImpl, ICNChannelModule by channelImpl, IGameLifecycle by channelImpl {
    private var exitDialog: EnsureTwoBtnDialog? = null
    private var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * Runs once, on first access to the object, before the init method can be called; it hands the
     * channel to ComboLoginManager and ties anti-indulgence and fatigue reminders to app
     * foreground and background.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                // Foreground restarts the anti-indulgence timer and resumes fatigue reminders;
                // background stops and pauses them, so they do not run while the app is hidden.
                AntiIndulgenceManager.instance.restart()
                FatigueRemindManager.resume(ComboApplication.getContext())
            }

            override fun onBackground() {
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.pause()
            }
        })
    }

    /**
     * Needs to be called once, before dispatched calls, because it installs the invoke interceptor
     * and the logout hook; the channel's own init runs last, after those are registered.
     */
    override fun init(context: Application) {
        AntiIndulgenceManager.instance.init()
        // For every call except "set_language" the invocation goes on unchanged. For
        // "set_language" the downstream call receives "zh-cn" as its params, while the game's own
        // value, for example "en", goes to the notice module through setLanguage.
        ComboInternal.registerInvokeInterceptor { invocationContext ->
            if (invocationContext.invokePath.methodName != "set_language") {
                invocationContext.process(invocationContext.invokePath)
            } else {
                invocationContext.process(invocationContext.newInvokePath(params = "zh-cn"))
                ComboInternal.noticeInternal()?.setLanguage(invocationContext.invokePath.params)
            }
        }
        // On any logout reported by ComboLoginManager, anti-indulgence and fatigue reminders are
        // fully stopped rather than paused, so a later enterGameSuccess must start them again.
        ComboLoginManager.setComboLogoutCallback(object : ComboLoginManager.IComboLogoutCallback {
            override fun onLogout() {
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.stop()
            }
        })
        channelImpl.init(context)
    }

    /**
     * Entry point for named calls: invoke handles calls whose results come back through a callback
     * identified by index, while invokeReturn answers synchronously with a string.
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null params becomes "", and text that fails to parse becomes an empty JSONObject,
            // so the optInt and optString lookups below return 0 and "" for missing keys instead
            // of throwing. Calls that take safeParams receive the raw string, not the parsed
            // object.
            val safeParams = params ?: ""
            val data = try {
                JSONObject(safeParams)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "init" -> realInitForInvoke(DefaultInvokeCallback(index, "init"))
                "login" -> loginForInvoke(DefaultInvokeCallback(index, "login"))
                "logout" -> logoutForInvoke(DefaultInvokeCallback(index, "logout"))
                "logout_without_confirm" -> logoutWithoutConfirmForInvoke(DefaultInvokeCallback(index, "logout_without_confirm"))
                "bind" -> guestBindPhoneForInvoke(DefaultInvokeCallback(index, "bind"))
                "switch_role" -> switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role"))
                "will_enter_game" -> willEnterGameForInvoke(safeParams, DefaultInvokeCallback(index, "will_enter_game"))
                "enter_game" -> enterGameForInvoke(safeParams, DefaultInvokeCallback(index, "enter_game"))
                "create_role" -> createRoleForInvoke(safeParams)
                "level_up" -> levelUpForInvoke(safeParams)
                "exit" -> exitForInvoke(DefaultInvokeCallback(index, "exit"))
                "pay" -> payForInvoke(
                    data.optInt("amount"),
                    data.optString("product_id"),
                    data.optString("currency"),
                    data.optString("product_name"),
                    data.optString("product_desc"),
                    data.optString("expend"),
                    data.optString("order_id"),
                    data.optString("notify_url"),
                    data.optString("price_tier"),
                    DefaultInvokeCallback(index, "pay")
                )
                "get_price_tier" -> getPriceTierForInvoke(data.optString("currency"), DefaultInvokeCallback(index, "get_price_tier"))
                "get_product_list" -> getProductListForInvoke(data.optString("currency"), data.optString("data"), DefaultInvokeCallback(index, "get_product_list"))
                "set_server_id" -> setServerIdForInvoke(safeParams)
                "open_user_center" -> openUserCenter()
                "close_user_center" -> closeUserCenter()
                "open_customer_service" -> openCustomerService()
                "open_forum" -> openForum()
                "bind_mobile" -> bindMobileForInvoke(DefaultInvokeCallback(index, "bind_mobile"))
                "bind_email" -> bindEmailForInvoke(DefaultInvokeCallback(index, "bind_email"))
                "scan_code" -> openScanCode(safeParams)
                "verify_email" -> verifyEmailForInvoke(DefaultInvokeCallback(index, "verify_email"))
                "bind_real_name" -> bindRealNameForInvoke(DefaultInvokeCallback(index, "bind_real_name"))
                "set_account" -> setAccount(data.optString("uid"), data.optString("token"), data.optString("account"))
                else -> {
                    // A negative index means the caller registered no callback, so an unknown name
                    // is dropped without a reply; for example "foo" with index 3 answers code -10
                    // with "no such method: foo found in combo.".
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "")
                            .callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * Booleans come back as "true" or "false". An unknown name returns a JSON error string
         * whose ret is the text "-10" and whose message names the Dispatcher's class rather than
         * "combo".
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                "is_account_bind_mobile" -> isAccountBindMobile().toString()
                "is_account_real_name" -> isAccountRealName().toString()
                "get_bind_state" -> getBindState()
                "get_asterisk_name" -> getAsteriskAccountName()
                "get_account_name" -> getAccountName()
                "has_forum" -> hasForum().toString()
                "has_user_center" -> hasUserCenter().toString()
                "has_customer_service" -> hasCustomerService().toString()
                "has_scan_func" -> hasScanLogin().toString()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
            }
        }
    }

    /**
     * The abnormal-environment check gates init: any result other than NORMAL replies -115 with
     * the check's message, and the channel is never initialised.
     */
    fun realInitForInvoke(callback: IInvokeCallback) {
        val result = AbnormalCheck.getCheckResult()
        if (result.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(-115, result.msg)
            return
        }
        realInit(object : IAccountModuleInitCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            // Every channel init failure is reported as -114 with a fixed message, so the
            // channel's code and exception text are not passed on.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-114, "mdk init failed")
            }
        })
    }

    fun loginForInvoke(callback: IInvokeCallback) {
        login(object : ILoginCallback {
            override fun onSuccess(message: String, entity: ComboLoginResponseEntity) {
                // On success the login entity is flattened with toResponseMap and sent as extra
                // result data next to the message.
                callback.callbackSuccess(message, entity.toResponseMap())
            }

            // Failure replies -101 with the exception message, or "login failed" when it has none;
            // cancel replies -102.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-101, e.message ?: "login failed")
            }

            override fun onCancel() {
                callback.callback(-102, "login cancel")
            }
        })
    }

    /**
     * Goes through logout below, so a confirm dialog may appear first and ComboLoginManager is
     * told of success by that method's wrapper, not here.
     */
    fun logoutForInvoke(callback: IInvokeCallback) {
        logout(object : ILogoutCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, e.message ?: "")
            }

            override fun onCancel() {
                callback.callback(-105, "miHoYo sdk logout cancel")
            }
        })
    }

    /**
     * logoutWithoutConfirm passes the callback to the channel unwrapped, so
     * ComboLoginManager.logoutSuccess has to be called here; success always replies with a fixed
     * message and ignores the channel's.
     */
    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        logoutWithoutConfirm(object : ILogoutCallback {
            override fun onSuccess(message: String) {
                ComboLoginManager.logoutSuccess()
                callback.callbackSuccess("logout without confirm success")
            }

            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, e.message ?: "")
            }

            override fun onCancel() {
                callback.callback(-105, "miHoYo sdk logout cancel")
            }
        })
    }

    /**
     * The game is told of success before enterGameSuccess runs, so the reply never waits for or
     * reflects the tracking and timer start-up.
     */
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
    }

    /**
     * Shared by enter_game and will_enter_game, so both record role info, notify ComboLoginManager
     * and start anti-indulgence and fatigue reminders; calling both for one entry runs these steps
     * twice.
     */
    private fun enterGameSuccess(params: String?) {
        SDKInternalTracer.setGameRoleInfo(params)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.enterGameSuccess(params)
        AntiIndulgenceManager.instance.start()
        FatigueRemindManager.start(ComboApplication.getContext())
    }

    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
    }

    fun switchRoleForInvoke(callback: IInvokeCallback) {
        switchRole(object : ISwitchRoleCallback {
            // A successful role switch goes through switchRole below, which marks the login
            // manager as logged out before this reply is sent.
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            // Channel failure codes are replaced by -104 and a fixed message.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-104, "mdk switch role failed")
            }
        })
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(object : IGuestBindCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
            }

            // Bind failure is always reported as -1 with a fixed message, whatever the channel's
            // code.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(-1, "bind failed")
            }
        })
    }

    /**
     * Role creation only updates stored user data; levelUpForInvoke does the same and also passes
     * the params to the notice module.
     */
    fun createRoleForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
    }

    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.levelUp(params)
    }

    /**
     * TextUtils.isEmpty returns true for null as well as "", so the non-null assertion below only
     * runs on a non-empty value and an empty id leaves the stored server id unchanged.
     */
    fun setServerIdForInvoke(params: String?) {
        if (!TextUtils.isEmpty(params)) {
            SDKData.instance.gameData.serverId = params!!
            //设置新的serverId后，重置公告模块的serverId
            ComboInternal.noticeInternal()?.setServerID("")
        }
    }

    /**
     * Paying takes two steps: ComboLoginManager first creates an order, and only on success is the
     * channel's pay called with the order id and amount it returns, not the values the game sent.
     * A missing amount arrives here as 0 from optInt.
     */
    fun payForInvoke(amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?, notifyUrl: String?, priceTier: String?, callback: IInvokeCallback) {
        MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_PAY_INTERFACE)
        // The argument order here differs from this method's signature: expend comes after
        // priceTier, followed by the channel's extra order parameters.
        ComboLoginManager.createOrderId(amount, gameProductId, currency, productName, productDesc, orderId, notifyUrl, priceTier, expend, channelImpl.extensionCreateOrderParams(), object : ComboLoginManager.ICreateOrderIdCallback {

            override fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?) {
                pay(realAmount, gameProductId, productName, productDesc, expend, realOrderId, currency, foreignSerial, encodeOrder, object : IPayCallback {
                    // Channel failures map to Constants.FAILED; both unknown and cancelled
                    // outcomes map to Constants.CANCEL with the same message prefix.
                    override fun onFailure(code: Int, e: Exception) {
                        callback.callback(Constants.FAILED, "mdk pay failed cause: ${e.message}.")
                    }

                    override fun onUnknown(message: String?) {
                        callback.callback(Constants.CANCEL, "mdk pay cancel: $message")
                    }

                    override fun onCancel(message: String?) {
                        callback.callback(Constants.CANCEL, "mdk pay cancel: $message")
                    }

                    override fun onSuccess(message: String, orderId: String?, updateUserData: Map<String, *>) {
                        // updateUserData is turned into key-to-value pairs and spread as extra
                        // result arguments, so each map entry becomes one entry in the reply.
                        callback.callbackSuccess("$message orderId: $orderId", *updateUserData.map { it.key to it.value }.toTypedArray())
                    }
                })
            }

            // An order-creation failure passes its own code through, and the channel's pay is
            // never called.
            override fun onFailure(code: Int, message: String) {
                callback.callback(code, "mdk pay onFailure: $message")
            }
        })
    }

    /**
     * Exit types other than NO_IMPLEMENT and NOT_DIALOG go straight to exitGame; for those two
     * this method shows its own confirm dialog before exitGame.
     */
    fun exitForInvoke(callback: IInvokeCallback) {
        val type = channelImpl.exitType()
        if (type != IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            && type != IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
        ) {
            exitGame(object : IExitCallback {
                override fun onSuccess(message: String) {
                    callback.callbackSuccess(message)
                    // ComboLoginManager learns of the exit only after the game has been answered,
                    // and only on success.
                    ComboLoginManager.exitGameSuccess()
                }

                override fun onFailed(code: Int, e: Exception) {
                    callback.callback(code, e.message ?: "exit failed")
                }
            })
            return
        }
        val notice = PlatformTools.getString("combo_platform_ensure_exit")
        val leftBtnText = PlatformTools.getString("combo_platform_cancel")
        val rightBtnText = PlatformTools.getString("combo_platform_ensure")
        CommonUIManager.showDefaultConfirm(notice, leftBtnText, rightBtnText, object : CommonUIManager.IConfirmAction {
            // Cancel and back both close the "Common.Confirm" view and reply -112; only the button
            // handlers also report to normalCallback.
            override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                normalCallback?.onSuccess("exit cancel")
                callback.callback(-112, "exit cancel")
            }

            // Confirm closes the dialog before calling exitGame, which then follows the same
            // success and failure handling as the direct path above.
            override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                normalCallback?.onSuccess("exit confirm")
                exitGame(object : IExitCallback {
                    override fun onSuccess(message: String) {
                        callback.callbackSuccess(message)
                        ComboLoginManager.exitGameSuccess()
                    }

                    override fun onFailed(code: Int, e: Exception) {
                        callback.callback(code, e.message ?: "exit failed")
                    }
                })
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                callback.callback(-112, "exit cancel")
            }
        })
    }

    /**
     * The params passed in is the currency string from the dispatcher. Any failure is reported as
     * -117, and its code and exception are not passed on.
     */
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchPriceTier(params, object : ComboLoginManager.IFetchPriceTierCallback {
            override fun onSuccess(result: Any?) {
                callback.callbackSuccess("fetch price tier success", result)
            }

            override fun onFailed(code: Int, e: Exception?) {
                callback.callback(-117, "获取price tier失败")
            }
        })
    }

    fun getProductListForInvoke(currency: String?, data: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchProductList(currency, data, object : ComboLoginManager.IFetchProductListCallback {

            override fun onSuccess(result: List<Any>) {
                callback.callbackSuccess("get_product_list success", result)
            }

            // Unlike the price tier call, product list failures keep the original code and
            // exception message.
            override fun onFailed(code: Int, e: Exception) {
                callback.callback(code, e.message ?: "")
            }
        })
    }

    /**
     * These overrides only forward to channelImpl, the same object the interface delegation
     * already uses, so the module adds no behaviour to them.
     */
    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    override fun hasUserCenter(): Boolean {
        return channelImpl.hasUserCenter()
    }

    override fun getAccountName(): String {
        return channelImpl.getAccountName()
    }

    override fun getAsteriskAccountName(): String {
        return channelImpl.getAsteriskAccountName()
    }

    override fun openUserCenter() {
        channelImpl.openUserCenter()
    }

    override fun closeUserCenter() {
        channelImpl.closeUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String) {
        channelImpl.openScanCode(params)
    }

    override fun isAccountBindMobile(): Boolean {
        return channelImpl.isAccountBindMobile()
    }

    override fun isAccountRealName(): Boolean {
        return channelImpl.isAccountRealName()
    }

    override fun getBindState(): String {
        return channelImpl.getBindState()
    }

    /**
     * The result callback has only onResult, so each of the bind and verify calls below is always
     * reported as success, with the channel's result, which may be null, as its data.
     */
    fun bindMobileForInvoke(callback: IInvokeCallback) {
        bindMobile(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_mobile success", result)
            }
        })
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_email success", result)
            }
        })
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("bind_real_name success", result)
            }
        })
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(object : IResultCallback {
            override fun onResult(result: String?) {
                callback.callbackSuccess("verify_email success", result)
            }
        })
    }

    /**
     * The wrapper delegates to the caller's callback and overrides only onSuccess, so failures
     * pass through untouched while success first marks the game as initialised in
     * ComboLoginManager.
     */
    override fun realInit(callback: IAccountModuleInitCallback) {
        channelImpl.realInit(object: IAccountModuleInitCallback by callback {
            override fun onSuccess(message: String) {
                ComboLoginManager.gameInitSuccess()
                callback.onSuccess(message)
            }
        })
    }

    /**
     * The two tracking events are logged before the channel is asked to log in, whether or not
     * login later succeeds.
     */
    override fun login(callback: ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)

        channelImpl.login(callback)
    }

    override fun switchRole(callback: ISwitchRoleCallback) {
        // A successful role switch is recorded in ComboLoginManager as a logout, which also runs
        // the logout hook from init and stops anti-indulgence and fatigue reminders.
        channelImpl.switchRole(object: ISwitchRoleCallback by callback {
            override fun onSuccess(message: String) {
                ComboLoginManager.logoutSuccess()
                callback.onSuccess(message)
            }
        })
    }

    override fun logout(callback: ILogoutCallback?) {
        // A null callback gives a null wrapper, so the channel is then asked to log out with no
        // callback and ComboLoginManager is never told of success.
        var delegateCallback = if (callback == null) null else object: ILogoutCallback by callback {
            override fun onSuccess(message: String) {
                ComboLoginManager.logoutSuccess()
                callback.onSuccess(message)
            }
        }

        // This module shows its own confirm dialog only when the channel reports NOT_DIALOG or
        // NO_IMPLEMENT; any other logout type lets the channel log out directly at the end of this
        // method.
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
                || channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT) {
            val notice = PlatformTools.getString("combo_platform_ensure_logout")
            val leftBtnText = PlatformTools.getString("combo_platform_cancel")
            val rightBtnText = PlatformTools.getString("combo_platform_ensure")
            CommonUIManager.showDefaultConfirm(notice, leftBtnText, rightBtnText, object : CommonUIManager.IConfirmAction {
                override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                    normalCallback?.onSuccess("logout cancel")
                    // Cancel and back call the caller's callback directly, skipping the wrapper,
                    // so nothing in ComboLoginManager changes when logout is declined.
                    callback?.onCancel()
                }

                override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                    normalCallback?.onSuccess("logout confirm")
                    // Confirm hands the wrapper to the channel, so success marks the manager as
                    // logged out before the caller's onSuccess runs.
                    channelImpl.logout(delegateCallback)
                }

                override fun onBackPressed() {
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                    callback?.onCancel()
                }
            })
            return
        }

        channelImpl.logout(delegateCallback)
    }

    /**
     * This passes the callback through unwrapped; callers that need the logout recorded call
     * ComboLoginManager.logoutSuccess themselves, as logoutWithoutConfirmForInvoke does.
     */
    override fun logoutWithoutConfirm(callback: ILogoutCallback) {
        channelImpl.logoutWithoutConfirm(callback)
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelImpl.setAccount(uid, token, account)
    }

    /**
     * Configuration is reloaded for the new environment before the channel is switched to it.
     */
    override fun setEnvironment(env: Int) {
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelImpl.setEnvironment(env)
    }

    /**
     * Role id, server id and role level are read from the shared SDKData game data, which the
     * dispatched role and server id calls keep up to date.
     */
    override fun getRoleId(): String {
        return SDKData.instance.gameData.roleId
    }

    override fun getServerId(): String {
        return SDKData.instance.gameData.serverId
    }

    override fun getRoleLevel(): String {
        return SDKData.instance.gameData.roleLevel
    }

}
