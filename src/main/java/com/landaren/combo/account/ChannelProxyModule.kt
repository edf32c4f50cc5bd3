/*
 * Adapts a channel SDK class, named at construction and loaded by reflection through its static
 * getInstance, to the combo channel-module interface. Most calls forward to that PlatformTemp
 * instance. Results come back asynchronously through callbacks that each method stores in
 * CallbackManager just before the forward call. init wires activity and application lifecycle
 * events to the channel, then calls appOnCreate and init on it. realInit registers the init and
 * notify callbacks and triggers the channel's gameInit by reflection.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.module.platform.PlatformSimpleCallback
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.trace.MDKTracker.PayEvent
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import java.util.Observable
import java.util.Observer
import org.json.JSONObject

/**
 * className must name a class with a static no-argument getInstance that returns a PlatformTemp.
 * Otherwise construction throws from Class.forName, getMethod or the cast.
 */
class ChannelProxyModule(className: String) : BaseChannelAccountModule() {

    private var channelImpl: com.torvinor.module.platform.PlatformTemp

    init {
        val channelClass = Class.forName(className)
        // getInstance is static, so Method.invoke ignores the Class object passed as its receiver.
        channelImpl = channelClass.getMethod("getInstance").invoke(channelClass) as com.torvinor.module.platform.PlatformTemp
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Channel codes 100 to 104 map to the five logout types. Any other code, for example 0,
        // falls back to open-dialog, the same as 104.
        return when (channelImpl.logoutType) {
            100 -> IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            101 -> IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            102 -> IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            103 -> IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            104 -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            else -> IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
        }
    }

    override fun exitType(): IChannelModule.ExitType {
        // Codes 200 to 202 map to exit types. Anything else is treated like 202, the open-dialog
        // exit.
        return when (channelImpl.exitType) {
            200 -> IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            201 -> IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            202 -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            else -> IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
        }
    }

    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    override fun openForum() {
        channelImpl.openForum()
    }

    override fun hasUserCenter(): Boolean {
        return channelImpl.hasUserCenter()
    }

    override fun openUserCenter() {
        channelImpl.openUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {

        // Scan login needs qrEnabled in the init data. It is then refused only when channelId is 1
        // and the user's "guest" value is exactly true. For example, channel 2 with a guest gives
        // true, and channel 1 with no user data also gives true.
        return if (SDKData.getInstance().initData.qrEnabled) {
            // guests on channel 1 cannot use scan login
            SDKInfo.channelId != 1
                    || SDKData.getInstance().userData?.getDataByKey("guest") != true
        } else {
            false
        }
    }

    override fun openScanCode(params: String) {
        // Scan handling goes to QRManager, not to the channel instance.
        QRManager.getInstance().open(params)
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return channelImpl.createOrderSpecialInfo
    }

    override fun getAccountName(): String {
        // A null name from the channel becomes an empty string.
        return channelImpl.accountName ?: ""
    }

    override fun getAsteriskAccountName(): String {
        // getChannelAccountName() decides isNickName, so any non-empty name takes the truncation branch,
        // e.g. "abcdefghij" -> "abcdef...".
        return parseAsteriskName(getChannelAccountName(), !TextUtils.isEmpty(getChannelAccountName()))
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        com.torvinor.module.platform.CallbackManager.getInstance().setNotifyCallback(callback)
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // The init callback is stored before gameInit runs, so the channel can report its init
        // result through CallbackManager.
        com.torvinor.module.platform.CallbackManager.getInstance().setInitCallback(callback)
        registerNotifyCallback(object : IAccountModule.IMiHoYoSDKNotifyCallback {
            // An account switch raised by the SDK is announced as a "logout" notification and then
            // completes the combo logout through ComboLoginManager.logoutSuccess.
            override fun onAccountSwitch() {
                InvokeNotify.notify(
                    "logout",
                    "miHoYo sdk主动切换账号"
                )
                ComboLoginManager.logoutSuccess()
            }

            // Real-name, phone-bind, user-center-bind and open-bind notifications are accepted and
            // ignored.
            override fun onRealNameNotify(uid: String?) {
            }

            override fun onBindPhoneNotify(uid: String?) {

            }

            override fun onBindUserCenterNotify(
                guestId: String?,
                aid: String?,
                token: String?
            ) {

            }

            override fun onOpenBind() {
            }

        })
        // gameInit is called by name through ClassUtils.invoke with null arguments. When that
        // returns false, the init callback receives -999 and an exception naming the channel
        // class.
        if (!ClassUtils.invoke(
            channelImpl,
            "gameInit",
            null
        )) callback.onFailed(-999, RuntimeException("${channelImpl.javaClass.name} has no gameInit(Map)"))
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        TODO("Not yet implemented")
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        // Wraps the caller's callback to log tracker events.
        com.torvinor.module.platform.CallbackManager.getInstance()
            .setLoginCallback(object : IAccountModule.ILoginCallback {
                override fun onSuccess(
                    message: String,
                    entity: IAccountModule.ComboLoginResponseEntity
                ) {
                    // The tracker event is logged before forwarding, so it is recorded even if the
                    // caller's callback throws. Cancel is forwarded without a tracker event.
                    FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                    callback.onSuccess(message, entity)
                }

                override fun onFailed(code: Int, e: Exception) {
                    FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                    callback.onFailed(code, e)
                }

                override fun onCancel() {
                    callback.onCancel()
                }
            })
        // The login result does not come back from this call; it arrives later through the stored
        // callback.
        channelImpl.login()
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // callback may be null; switchRole passes null.
        com.torvinor.module.platform.CallbackManager.getInstance().setLogoutCallback(callback)
        channelImpl.logout()
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // The channel logs out for every type except open-dialog, with no callback waiting (an
        // earlier logout's callback is not answered again). Success is reported immediately in
        // both cases, without waiting for the logout.
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            logout(null)
        }
        callback.onSuccess("channel switch role success")
    }

    override fun createRole() {
        // The channel receives the game data currently held in SDKData.
        channelImpl.onCreateRole(SDKData.getInstance().gameData)
    }

    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        callback: IAccountModule.IPayCallback
    ) {
        // The callback is stored first, then a channel-pay start event is traced with no pay type.
        // All order fields pass through unchanged, with the current game data added.
        com.torvinor.module.platform.CallbackManager.getInstance().setPayCallback(callback)
        MDKTracker.tracePay(
            PayEvent.TYPE_NONE,
            PayEvent.STAGE_PAY_CHANNEL_START_CHANNEL_PAY
        )
        channelImpl.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            SDKData.getInstance().gameData
        )
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        // The exit result arrives through the stored exit callback.
        com.torvinor.module.platform.CallbackManager.getInstance().setExitCallback(callback)
        channelImpl.exit()
    }

    override fun init(context: Application) {
        // The parent init runs first, installing the HTTP interceptor and text sizes before the
        // channel hooks are set up.
        super.init(context)
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(observable: Observable?, arg: Any?) {
                // Only resume, pause, stop, destroy and activity-result statuses are forwarded;
                // any other status is ignored.
                if (arg == ActivityStatus.ON_RESUME) {
                    channelImpl.onResume()
                } else if (arg == ActivityStatus.ON_PAUSE) {
                    channelImpl.onPause()
                } else if (arg == ActivityStatus.ON_STOP) {
                    channelImpl.onStop()
                } else if (arg == ActivityStatus.ON_DESTROY) {
                    channelImpl.onDestroy()
                } else if (arg == ActivityStatus.ON_ACTIVITY_RESULT) {
                    (arg as ActivityStatus).activityResultData?.run {
                        channelImpl.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }

        })
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onBackground() {
                // Background maps to onAppBackground and foreground to onAppForward.
                channelImpl.onAppBackground()
            }

            override fun onForeground() {
                channelImpl.onAppForward()
            }

        })

        // The lifecycle observers are registered before the channel's appOnCreate, and appOnCreate
        // runs before the channel's init.
        channelImpl.appOnCreate(context)
        channelImpl.init()
    }

    override fun setEnvironment(env: Int) {
        // The environment is passed as a decimal string; for example, 2 becomes "2".
        channelImpl.setEnv("$env")
    }

    override fun onGameEnter(userId: String, region: String) {
        // The channel receives the stored game data rather than the userId and region arguments.
        channelImpl.onEnterGame(SDKData.getInstance().gameData)
    }

    /**
     * These identity getters always return empty strings in this proxy.
     */
    override fun getAccountId(): String = ""
    override fun getAccountType(): String = ""
    override fun getRoleId(): String = ""
    override fun getBindState(): String = ""
    override fun getRoleLevel(): String = ""
    override fun getServerId(): String = ""

    /**
     * Fixed answers: the account is always reported as not bound to a mobile and as real-name
     * verified.
     */
    override fun isAccountBindMobile(): Boolean {
        return false
    }

    override fun isAccountRealName(): Boolean {
        return true
    }

    override fun closeUserCenter() {

    }

    override fun onGameExit() {

    }

    override fun setLanguage(lang: String) {
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
    }

    override fun onGameInit() {
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // Each entry of the channel's map is copied into a JSON object, and a null map yields an
        // empty object. Any failure, whatever its payload, reaches the callback as -999 with an
        // empty RuntimeException.
        channelImpl.getAiData(object : PlatformSimpleCallback<Map<String, Any>, Any?> {
            override fun onSuccess(data: Map<String, Any>?) {
                val jsonData = JSONObject()
                data?.run {
                    entries.forEach {
                        jsonData.put(it.key, it.value)
                    }
                }
                callback.onSuccess(jsonData)
            }

            override fun onFailed(data: Any?) {
                callback.onFailed(-999, RuntimeException())
            }

        })
    }

    private fun getChannelAccountName(): String {
        val name = channelImpl.accountName
        // When the channel name is null or empty, the stored user's openId is used, and "" when
        // there is no user either.
        return if (TextUtils.isEmpty(name)) {
            SDKData.getInstance().userData?.openId ?: ""
        } else name ?: ""
    }


    /**
     * Nickname mode keeps the first six characters and appends "..." when the name is longer;
     * "abcdef" stays unchanged. Otherwise names of up to two characters are returned as they are.
     * Longer names keep their first and last characters, with one star per middle character when
     * the middle has at most four characters, and exactly four stars otherwise. For example,
     * "abcde" becomes "a***e" and "abcdefgh" becomes "a****h".
     */
    private fun parseAsteriskName(name: String?, isNickName: Boolean): String {
        if (TextUtils.isEmpty(name)) return ""
        return if (isNickName) {
            (name ?: "").run {
                if (length > 6) {
                    "${substring(0, 6)}..."
                } else {
                    name ?: ""
                }
            }
        } else {
            if ((name?.length ?: 0) <= 2) {
                return name ?: ""
            }
            // name cannot be null here, because null and empty names returned at the top.
            val first = name!!.substring(0, 1)
            val last = name.substring(name.length - 1)
            val middle = name.substring(1, name.length - 1)
            val sb = StringBuilder()
            if (middle.length <= 4) {
                for (i in 0 until middle.length) {
                    sb.append("*")
                }
            } else {
                sb.append("****")
            }
            return "$first$sb$last"
        }
    }

    /**
     * These binding, verification and login-state methods do nothing in this proxy, and none
     * invokes its callback.
     */
    override fun bindMobile(callback: IAccountModule.IResultCallback) {
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {

    }


    override fun invalidLoginState() {

    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {

    }
}
