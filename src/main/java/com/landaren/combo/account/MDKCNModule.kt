/*
 * Connects an external account SDK, reached through a singleton proxy, to the combo account and
 * channel module interfaces as a single object. Login runs in two stages. First, the proxy's login
 * callback supplies the uid, token, guest flag and new-account flag. These are packed into JSON
 * for combo verification, and the verified entity is combined with SDKInfo values into a
 * ComboLoginResponseEntity for the caller. A result flagged as a cloud login instead reuses the
 * verify entity cached in ComboLoginManager and may pass through a UA step first. realInit must
 * run before the other calls: it configures and initialises the proxy and registers a bridge that
 * turns SDK account events into InvokeNotify messages.
 */
package com.landaren.combo.account

import android.app.Application
import android.view.View

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.trace.MDKTracker.PayEvent
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2 as AntiIndulgenceManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule

import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object it has no fields of its own; all state it reads or writes lives in shared
 * singletons such as SDKData, MDKConfig, LoginManager and ComboLoginManager.
 */
object MDKCNModule : BaseChannelAccountModule() {
    /**
     * Compared with login, this does not branch on isCloudLogin and does not initialise the
     * fatigue reminder. It logs a tracker event only when combo verification fails.
     */
    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {
            override fun onSuccess(
                uuid: String,
                channelToken: String?,
                isGuest: Boolean,
                isNew: Boolean,
                isCloudLogin: Boolean
            ) {

                // This runs before verification starts, so cloud-game mode is set even if the
                // combo step later fails or is cancelled.
                LoginManager.getInstance().loginWithCloudGame()
                // These four keys make up the combo verification request. isCloudLogin is not
                // sent.
                val channelLoginParams = org.json.JSONObject()
                channelLoginParams.put("uid", uuid)
                channelLoginParams.put("token", channelToken)
                channelLoginParams.put("guest", isGuest)
                channelLoginParams.put("is_new_register", isNew)

                // On verify success, the tips are shown and open_token is written into user data
                // before callback.onSuccess runs, so user data already holds the token when the
                // caller is notified.
                startComboLogin(channelLoginParams, object : ComboLoginManager.IComboLoginCallback {
                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
                        addOpenTokenToUserData(channelToken)
                        // Combines the channel result with the verified openId, comboToken and
                        // accountType and the device, channel and app ids. verifyEntity.data is
                        // parsed with JSONObject(String), which throws JSONException if the text
                        // is not valid JSON.
                        val loginEntity =
                            IAccountModule.ComboLoginResponseEntity(
                                IAccountModule.ChannelLoginResponseEntity(
                                    channelToken,
                                    uuid,
                                    isGuest,
                                    isNew
                                ),
                                verifyEntity.openId,
                                verifyEntity.comboToken,
                                SDKInfo.deviceId(),
                                SDKInfo.channelId, SDKInfo.envInfo.appId,
                                verifyEntity.accountType,
                                JSONObject(verifyEntity.data)
                            )

                        callback.onSuccess("miHoYo sdk login success.", loginEntity)
                    }

                    override fun onCanceled() {
                        callback.onCancel()
                    }

                    override fun onFailed(code: Int, message: String) {
                        // The numeric code is passed through unchanged; only the message is
                        // wrapped in a RuntimeException.
                        callback.onFailed(code, RuntimeException(message))
                        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                    }

                })
            }

            override fun onFailed(code: Int, msg: String?) {
                // A null msg from the SDK is replaced by fixed text, so the exception always
                // carries a message.
                callback.onFailed(code, RuntimeException(msg ?: "miHoYo sdk login failed"))
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * When the proxy reports a cloud login, no new verification request is made and
     * ComboLoginManager.loginVerifyEntity is reused. Otherwise the same four JSON keys go to
     * startComboLogin, as in cloudGameLogin.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback {
            override fun onSuccess(
                uuid: String,
                channelToken: String?,
                isGuest: Boolean,
                isNew: Boolean,
                isCloudLogin: Boolean
            ) {
                if (isCloudLogin) {
                    val channelLoginEntity =
                        IAccountModule.ChannelLoginResponseEntity(
                            channelToken,
                            uuid,
                            isGuest,
                            isNew
                        )
                    // When loginVerifyEntity is null, the block is skipped and the return below
                    // ends the method without calling any method on callback.
                    ComboLoginManager.loginVerifyEntity?.let {
                        val comboLoginEntity =
                            IAccountModule.ComboLoginResponseEntity(
                                channelLoginEntity,
                                it.openId,
                                it.comboToken,
                                SDKInfo.deviceId(),
                                SDKInfo.channelId, SDKInfo.envInfo.appId,
                                it.accountType,
                                JSONObject(it.data)
                            )
                        // With no UA module, success is reported at once and the progress view is
                        // hidden. The return keeps the UA path below from running.
                        if (ComboInternal.uaInternal() == null) {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                            callback.onSuccess("login success after cloud game login", comboLoginEntity)
                            ProgressViewUtils.hide(SDKConfig.instance.activity)
                            return
                        }
                        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                        // The UA step receives the channel token and uid as a JSON string built
                        // from this map by GsonUtils.
                        val uaParams = mutableMapOf("token" to channelToken, "uid" to uuid)
                        // onShown only hides the progress view. Skip and accept report success,
                        // while refuse reports cancel and then logs out of the SDK with a null
                        // logout callback.
                        ComboInternal.uaInternal()?.showWithToken(GsonUtils.toString(uaParams), object : IUAModule.IUACallback {
                            override fun onShown() {
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                            override fun onSkip(reason: String) {
                                callback.onSuccess("login success after cloud game login", comboLoginEntity)
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                            override fun onAccept() {
                                callback.onSuccess("login success after cloud game login", comboLoginEntity)
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                            override fun onRefuse() {
                                callback.onCancel()
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                                logout(null)
                            }

                        })
                    }
                    // Returns whether or not a cached entity existed, so a cloud login never
                    // reaches startComboLogin.
                    return
                }

                val channelLoginParams = org.json.JSONObject()
                channelLoginParams.put("uid", uuid)
                channelLoginParams.put("token", channelToken)
                channelLoginParams.put("guest", isGuest)
                channelLoginParams.put("is_new_register", isNew)

                startComboLogin(channelLoginParams, object : ComboLoginManager.IComboLoginCallback {
                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        // Only this path starts the fatigue reminder from the verify result;
                        // onGameExit stops it.
                        FatigueRemindManager.init(verifyEntity.fatigueRemindEntity)
                        MiHoYoSDKProxy.getInstance().showLoginSuccessTips()
                        addOpenTokenToUserData(channelToken)
                        val loginEntity =
                            IAccountModule.ComboLoginResponseEntity(
                                IAccountModule.ChannelLoginResponseEntity(
                                    channelToken,
                                    uuid,
                                    isGuest,
                                    isNew
                                ),
                                verifyEntity.openId,
                                verifyEntity.comboToken,
                                SDKInfo.deviceId(),
                                SDKInfo.channelId, SDKInfo.envInfo.appId,
                                verifyEntity.accountType,
                                JSONObject(verifyEntity.data)
                            )

                        callback.onSuccess("miHoYo sdk login success.", loginEntity)
                        // The success event is logged after the caller has already been notified.
                        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                    }

                    override fun onCanceled() {
                        callback.onCancel()
                    }

                    override fun onFailed(code: Int, message: String) {
                        callback.onFailed(code, RuntimeException(message))
                        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                    }

                })
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(code, RuntimeException(msg ?: "miHoYo sdk login failed"))
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    /**
     * Rewrites userData.data as JSON with open_token added and all other keys kept. For example,
     * data {"guest":false} with token "t1" becomes {"guest":false,"open_token":"t1"}. If userData
     * is null nothing happens. If data is not valid JSON, the stack trace is printed and data is
     * left as it was. With org.json, putting a null token removes the key.
     */
    private fun addOpenTokenToUserData(token: String?) {
         if (SDKData.getInstance().userData != null) {
             try {
                 SDKData.getInstance().userData!!.data = JSONObject(SDKData.getInstance().userData!!.data).apply {
                     put("open_token", token)
                 }.toString()
             }
             catch(e: JSONException) {
                 e.printStackTrace()
             }
         }
    }

    /**
     * callback may be null, as on the UA refuse path. Success also clears cloud-game mode through
     * LoginManager, and failures always report code 0.
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        MiHoYoSDKProxy.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                LoginManager.getInstance().logoutWithCloudGame()
                callback?.onSuccess("miHoYo sdk logout success.")
            }

            override fun onFailed(desc: String?) {
                callback?.onFailed(0, RuntimeException(desc))
            }
        })
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        // Auto-login data reaches the SDK only when StringUtils.isEmpty(uid, token, account)
        // returns false; otherwise the call does nothing.
        if (!StringUtils.isEmpty(uid, token, account)) {
            MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(uid, token, account)
        }
    }

    /**
     * A no-op. The user center is only opened through the proxy, and hasUserCenter always reports
     * it as available.
     */
    override fun closeUserCenter() {
    }

    override fun openUserCenter() {
        MiHoYoSDKProxy.getInstance().openUserCenter()
    }

    override fun hasUserCenter(): Boolean {
        return true
    }

    /**
     * The forum and customer-service entries are stubs. Their has-methods return false and their
     * open methods do nothing.
     */
    override fun hasForum(): Boolean {
        return false
    }

    override fun openForum() {
    }

    /**
     * For example, with qrEnabled true, a guest on channel 1 gets false, while the same guest on
     * any other channel gets true. A null userData makes the guest test false, so scan login is
     * then allowed.
     */
    override fun hasScanLogin(): Boolean {
        // Guests on channel 1 cannot use scan login
        return SDKData.getInstance().initData.qrEnabled && !(SDKInfo.channelId == 1 && SDKData.getInstance().userData?.getDataByKey("guest") == true)
    }

    override fun openScanCode(params: String) {
        QRManager.getInstance().open(params)
    }

    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // No check is made here: every call succeeds with an empty JSON object.
        callback.onSuccess(JSONObject())
    }

    override fun isAccountBindMobile(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile
    }

    override fun isAccountRealName(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName
    }

    override fun getBindState(): String {
        return MiHoYoSDKProxy.getInstance().userState
    }

    /**
     * Each bind, real-name and verify web flow passes the proxy's result message unchanged to
     * callback.onResult.
     */
    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb { msg -> callback.onResult(msg) }
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb { msg -> callback.onResult(msg) }
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb { msg -> callback.onResult(msg) }
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb { msg -> callback.onResult(msg) }
    }

    /**
     * The proxy reports switch-role results through a LogoutCallback. Failures use code -999, as
     * in guestBindPhone, pay and realInit.
     */
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        MiHoYoSDKProxy.getInstance().switchRole(object : LogoutCallback {
            override fun onSuccess() {
                callback.onSuccess("miHoYo sdk switch role success.")
            }

            override fun onFailed(msg: String) {
                callback.onFailed(-999, RuntimeException(msg))
            }

        })
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        MiHoYoSDKProxy.getInstance().bind(object : BindCallback {
            // After the SDK binds the guest, the returned aid and token, not guestId, are sent to
            // comboLoginVerify with guest set to false.
            override fun onSuccess(guestId: String, aid: String, token: String) {
                val channelLoginParams = org.json.JSONObject()
                channelLoginParams.put("uid", aid)
                channelLoginParams.put("token", token)
                channelLoginParams.put("guest", false)
                comboLoginVerify(channelLoginParams, object : ComboLoginManager.IComboLoginVerifyCallback {
                    override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                        callback.onSuccess("miHoYo sdk guest bind phone success.")
                    }

                    // The caller is told of the failure first. Then a dialog that
                    // setCancelable(false) keeps open against back presses is shown; confirming it
                    // dismisses it, posts a logout notify and calls
                    // ComboLoginManager.logoutSuccess, which forces a new login.
                    override fun onFailed(code: Int, message: String) {
                        callback.onFailed(code, RuntimeException(message))
                        val dialog = EnsureTipsDialog(
                            activity(),
                            PlatformTools.getString("combo_re_login"),
                            PlatformTools.getString("combo_platform_ensure")
                        )
                        dialog.setEnsureListener { v: View? ->
                            dialog.dismiss()
                            InvokeNotify.notify("logout", "支付时绑定刷新combo token失败")
                            ComboLoginManager.logoutSuccess()
                        }
                        dialog.setCancelable(false)
                        dialog.show()
                    }
                })

            }

            override fun onFailed(msg: String) {
                callback.onFailed(-999, RuntimeException(msg))
            }

        })
    }

    /**
     * amount must not be null, because the !! throws NullPointerException before the SDK is
     * called. The proxy takes its arguments in a different order from this method: productName
     * comes before gameProductId, and expend comes last.
     */
    override fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, callback: IAccountModule.IPayCallback) {
        MiHoYoSDKProxy.getInstance().pay(amount!!, productName, gameProductId,
            productDesc, orderId, encodeOrder, foreignSerial, expend,
            object : PayCallback {
                override fun onSuccess(payType: Int, orderId: String?, updateUserData: Map<String, Any>) {
                    callback.onSuccess("miHoYo sdk pay success.", orderId, updateUserData)
                    MDKTracker.tracePay(payType, PayEvent.STAGE_PAY_SUCCESS)
                }

                // Failure and cancel are both traced as STAGE_PAY_FAILED. Unknown results are
                // forwarded but not traced.
                override fun onFailed(payType: Int, desc: String?) {
                    callback.onFailure(-999, RuntimeException(desc))
                    MDKTracker.tracePay(payType, PayEvent.STAGE_PAY_FAILED)
                }

                override fun onCancel(payType: Int, desc: String?) {
                    callback.onCancel(desc)
                    MDKTracker.tracePay(payType, PayEvent.STAGE_PAY_FAILED)
                }

                override fun onUnknown(desc: String?) {
                    callback.onUnknown(desc)
                }
            })
    }

    /**
     * Exit succeeds at once. Together with the two type methods below, the framework is told that
     * neither logout nor exit shows a dialog.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        callback.onSuccess("exit success.")
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
    }

    override fun exitType(): IChannelModule.ExitType {
        return IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    override fun setLanguage(lang: String) {
    }

    override fun getAccountName(): String {
        return MiHoYoSDKProxy.getInstance().accountName
    }

    override fun getAsteriskAccountName(): String {
        return MiHoYoSDKProxy.getInstance().desenAccountName
    }

    /**
     * The proxy's activity is set before init. GameConfig is filled from channelParams, runtime
     * config and SDKInfo, with comboId being the app id as text. The notify bridge is registered
     * right after init is started, not inside its success callback, so it is in place even if init
     * fails.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        MiHoYoSDKProxy.getInstance().setActivity(activity())
        val miHoYoInitParams = SDKData.getInstance().channelParams
        val config = GameConfig()
        config.gameKey = miHoYoInitParams.gameBiz
        config.appKey = miHoYoInitParams.cpAppKey
        config.taptapClientId = ConfigCenter.runtimeConfig().load("taptap_client_id")
        config.gameResourceName = SDKInfo.game()
        config.comboId = SDKInfo.envInfo.appId.toString()
        config.deviceId = SDKInfo.deviceId()

        MiHoYoSDKProxy.getInstance().init(activity(), config, object : InitCallback {
            override fun onSuccess() {
                // initFinish is called on the proxy before success is reported to the caller.
                MiHoYoSDKProxy.getInstance().initFinish()
                callback.onSuccess("miHoYo sdk init success.")
            }

            override fun onFailed(msg: String) {
                callback.onFailed(-999, RuntimeException(msg))
            }
        })

        // An SDK account switch becomes a logout notify plus ComboLoginManager.logoutSuccess.
        // Bind-phone and real-name events forward the uid, sending an empty string when it is
        // null. onBindUserCenterNotify is ignored.
        registerNotifyCallback(object: IAccountModule.IMiHoYoSDKNotifyCallback {
            override fun onAccountSwitch() {
                InvokeNotify.notify("logout", "miHoYo sdk主动切换账号")
                ComboLoginManager.logoutSuccess()
            }

            override fun onBindPhoneNotify(uid: String?) {
                InvokeNotify.notify("bind_mobile_account", uid ?: "")

            }

            override fun onRealNameNotify(uid: String?) {
                InvokeNotify.notify("real_name_account", uid ?: "")
            }

            override fun onOpenBind() {
                InvokeNotify.notify("guest_bind_uid")
            }

            override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {

            }
        })
    }

    override fun getAccountId(): String {
        // Falls back in order: MDKConfig.accountId, then the current account's uid, then an empty
        // string.
        return MDKConfig.getInstance().accountId ?: MDKConfig.getInstance().currentAccount?.uid ?: ""
    }

    override fun getAccountType(): String {
        // Uses the same fallback order as getAccountId, with the current account's type converted
        // to a string.
        return MDKConfig.getInstance().accountType ?: MDKConfig.getInstance().currentAccount?.type?.toString() ?: ""

    }

    /**
     * Returning null means no extra order parameters are added.
     */
    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    override fun onGameEnter(userId: String, region: String) {
        // The proxy takes region before userId, the reverse of this method's parameters.
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    /**
     * Stops anti-indulgence and the fatigue reminder that login started.
     */
    override fun onGameExit() {
        AntiIndulgenceManager.instance.stop()
        FatigueRemindManager.stop()
    }

    override fun createRole() {
    }

    override fun onGameInit() {
    }

    /**
     * env is ignored; the proxy's setEnv takes no argument here.
     */
    override fun setEnvironment(env: Int) {
        MiHoYoSDKProxy.getInstance().setEnv()
    }

    /**
     * Server and role getters have no channel source and return empty strings.
     */
    override fun getServerId(): String {
        return ""
    }

    override fun getRoleId(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        // Each call wraps the callback in a new adapter and registers it, so calling this twice
        // registers two adapters.
        LoginManager.getInstance().registerMiHoYoNotifyCallback(miHoYoSDKNotifyCallback(callback))
    }

     /**
      * The adapter forwards each of the SDK's five notify events unchanged to the combo callback.
      */
     private fun miHoYoSDKNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) = object : com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback {
        override fun onAccountSwitch() {
            callback.onAccountSwitch()
        }

        override fun onBindPhoneNotify(uid: String?) {
            callback.onBindPhoneNotify(uid)
        }

        override fun onRealNameNotify(uid: String?) {
            callback.onRealNameNotify(uid)
        }

        override fun onBindUserCenterNotify(guestId: String?, aid: String?, token: String?) {
            callback.onBindUserCenterNotify(guestId, aid, token)
        }

        override fun onOpenBind() {
            callback.onOpenBind()
        }
    }


    /**
     * Clears the current account, then calls onAccountSwitch on every callback in
     * LoginManager.notifyCallbacks. That includes the bridge from realInit, which posts a logout
     * notify.
     */
    override fun invalidLoginState() {
        MDKConfig.getInstance().clearCurrentAccount()
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }

    /**
     * Reads SDKConfig on each call, so the activity in use at that moment is returned.
     */
    private fun activity() = SDKConfig.instance.activity

    /**
     * Only defers to the base class; the SDK proxy is set up in realInit.
     */
    override fun init(context: Application) {
        super.init(context)
    }
}
