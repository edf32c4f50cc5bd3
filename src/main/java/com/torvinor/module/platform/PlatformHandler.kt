/*
 * Keeps one shared handler that runs the platform side of the SDK: it applies font-size settings
 * at init, loads remote config, verifies a channel login with the server and holds success behind
 * a user agreement screen, checks with the server before the game is entered, creates orders and
 * hands them to the pay module, and shows confirmation dialogs for logout and exit. Results go to
 * CallbackManager or to the ILoginCallback passed in, mostly from network callbacks on the UI
 * thread. The handler shares state with the rest of the SDK through SDKData: login verification
 * writes userData, map2extData writes gameData, and pay, createOrderId and willEnterGame read
 * them. attachBaseContext must run before init, willEnterGame and setLanguage, or they skip their
 * work. A user must be verified before pay does anything.
 */
package com.torvinor.module.platform

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.http.setTimeOutNotice
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.channelImpl
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IPayModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.support.ToastUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * There is only one instance, built by PlatformHolder and reached through instance, because the
 * constructor is private. Every field is therefore shared by all callers.
 */
@Deprecated("逻辑迁移至com.mihoyo.combo.account.ComboLoginManager")
class PlatformHandler private constructor() {

    /**
     * Set to true only in showUserAgreement's onShown and never set back to false here. After the
     * agreement has been shown once, each later skip or accept in that flow also reports
     * agreement_agree.
     */
    private var isShow: Boolean = false
    /**
     * Holds the open exit confirmation so that exit can refuse to stack a second one. Each button
     * and cancel path sets it back to null.
     */
    private var exitDialog: EnsureTwoBtnDialog? = null

    /**
     * Holds the last successful response from the login endpoint, stored by both loginVerify and
     * justLoginVerify. Other classes can read it but only this class can replace it.
     */
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
        private set
    /**
     * When this is non-null, loginVerify makes no request and reports success with this map
     * through justCallbackVerify.
     */
    var cloudLoginCallback: Map<String, Any>? = null
    /**
     * Replaced on every loginVerify and justLoginVerify call, including with null.
     */
    private var paramsGetListener: ParamsGetListener? = null
    /**
     * Stays null until attachBaseContext is called. While it is null, init skips the font config,
     * and willEnterGame and setLanguage log and return.
     */
    var context: Context? = null
    /**
     * Same role as exitDialog, for the logout confirmation.
     */
    private var logoutDialog: EnsureTwoBtnDialog? = null

    /**
     * Must run before init so that init can read config_combo.json.
     */
    fun attachBaseContext(context: Context) {
        this.context = context
    }

    /**
     * Starts the anti-indulgence manager first, then reads the word-size keys. When both keys are
     * present, ADD is applied before SUB. A key present with a null value applies a change of 0.
     * For example, {"word_size_add": 2} calls Text.changeSize(ADD, 2).
     */
    fun init() {
        AntiIndulgenceManagerV2.instance.init()

        // 字号调整配置
        val configMapJson = context?.let {
            // context is a mutable property, so the compiler cannot smart-cast it inside the
            // lambda. The elvis re-reads it and yields null if it has been cleared.
            Tools.getConfigMapJson(
                context ?: return@let null, "config_combo.json"
            )
        }

        if (configMapJson?.containsKey("word_size_add") == true) {
            Text.changeSize(Text.Type.ADD, configMapJson["word_size_add"]?.toInt() ?: 0)
        }

        if (configMapJson?.containsKey("word_size_sub") == true) {
            Text.changeSize(Text.Type.SUB, configMapJson["word_size_sub"]?.toInt() ?: 0)
        }
    }

    //region login
    fun login(temp: PlatformTemp?) {
        // All login work is done by temp. A null temp does nothing and sends no callback.
        temp?.login()
    }

    //endregion

    /**
     * 检查区服与角色id是否已设置
     */
    fun enterGame() {
        // This is only a check. Empty values are logged, and nothing is thrown or called back.
        if (StringUtils.isEmpty(SDKData.instance.gameData.serverId, SDKData.instance.gameData.roleId)) {
            ComboLog.e("region or role id is empty,please check it")
        }
    }

    fun onAppForward() {
        // Paired with onAppBackground, which pauses the same fatigue reminder.
        FatigueRemindManager.resume(context)
    }

    fun onAppBackground() {
        FatigueRemindManager.pause()
    }

    //region logout

    /**
     * 注销
     * @param temp [PlatformTemp]
     */
    fun logout(temp: PlatformTemp?) {
        // A null temp returns without any logout result.
        if (temp == null) {
            return
        }

        // logout type
        when (temp.logoutType) {
            // Only logout types 102 and 103 ask the user first. Any other type logs out at once. A
            // second call while the dialog is still showing returns without any callback.
            103, 102 -> {
                // 需要做协商
                if (null != logoutDialog && logoutDialog?.isShowing == true) {
                    return
                }

                // 确认注销
                val ensureDialog = EnsureTwoBtnDialog(SDKConfig.instance.activity, PlatformTools.getString("combo_platform_ensure_logout"), cancelable = true)
                ensureDialog.setLeftCallback {
                    // 左侧按钮点击回调
                    logoutDialog?.dismiss()
                    logoutDialog = null
                    PlatformTools.analysisReport("logout_cancel")
                    CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
                }
                ensureDialog.setRightCallback {
                    // 右侧按钮点击回调
                    logoutDialog?.dismiss()
                    logoutDialog = null
                    temp.logout()
                }
                // Clears the field and reports the same -105 cancel as the left button.
                ensureDialog.setCancelCallback {
                    // 点击物理返回键用户取消回调
                    logoutDialog = null
                    PlatformTools.analysisReport("logout_cancel")
                    CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
                }

                ensureDialog.show()
                // The "logout" event is reported after show, and the dialog is stored after that.
                // The callbacks read logoutDialog only when clicked, so by then the field is
                // already set.
                PlatformTools.analysisReport("logout")

                logoutDialog = ensureDialog
            }
            else -> {
                temp.logout()
            }
        }
    }

    /**
     * 退出游戏时调用
     *
     * @param temp
     */
    fun exit(temp: PlatformTemp?) {
        // A null temp returns without any exit result.
        if (temp == null) {
            return
        }

        when (temp.exitType) {
            // Only exit types 200 and 201 ask the user first. Any other type calls temp.exit()
            // directly.
            200, 201 -> {
                //需要做协商
                if (null != exitDialog && exitDialog?.isShowing == true) {
                    return
                }
                // 未配置确认退出文案时，直接回调取消
                if (PlatformTools.getString("combo_platform_ensure_exit") == "combo_platform_ensure_exit") {
                    CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                    return
                }
                // Unlike logout, the "exit" event is reported before the dialog is built and
                // shown.
                PlatformTools.analysisReport("exit")
                exitDialog = EnsureTwoBtnDialog(SDKConfig.instance.activity, PlatformTools.getString("combo_platform_ensure_exit"), cancelable = true)
                exitDialog?.setLeftCallback {
                    // 左侧按钮点击回调
                    exitDialog?.dismiss()
                    PlatformTools.analysisReport("exit_cancel")
                    CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                    exitDialog = null
                }
                exitDialog?.setRightCallback {
                    // 右侧按钮点击回调
                    exitDialog?.dismiss()
                    exitDialog = null
                    PlatformTools.analysisReport("exit_confirm")
                    // exit_confirm is reported before temp.exit() runs.
                    temp.exit()
                }
                exitDialog?.setCancelCallback {
                    // 点击物理返回键用户取消回调
                    PlatformTools.analysisReport("exit_cancel")
                    CallbackManager.instance.callExitResult(-112, "user exit cancel in combo")
                    exitDialog = null
                }
                exitDialog?.show()
            }
            else -> {
                temp.exit()
            }
        }
    }
    //endregion

    //region verify
    @Deprecated("请勿使用")
    fun loginVerify(json: JSONObject) {
        // Sends no temp, result or params listener, so the result goes to CallbackManager's shared
        // loginCallback.
        loginVerify(null, json)
    }

    /**
     * If SDKConfig.instance.activity is null, the safe call skips the block, so callers like
     * loginVerify neither send a request nor call back.
     */
    private fun runOnUiThread(callback: () -> Unit) {
        SDKConfig.instance.activity?.runOnUiThread(Runnable { callback() })
    }

    /**
     * Fetches remote config with app_id, channel_id and client_type, all sent as strings. Whatever
     * the outcome, initSDKEnv runs exactly once per response. On a null body or a failure it uses
     * whatever SDKData.initData already holds.
     */
    fun setEnv(env: String?) {
        val sortMap = Tools.getSortMap(String::class.java)
        sortMap["app_id"] = SDKInfo.envInfo.appId.toString()
        sortMap["channel_id"] = SDKInfo.channelId.toString()
        sortMap["client_type"] = SDKInfo.clientType.toString()
        OkhttpHelper.get(
            H.cdnBase + "combo/granter/api/getConfig",
            sortMap,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<PlatformApiServer.InitEntity>() {

                override fun onUiSuccess(entity: PlatformApiServer.InitEntity?) {
                    if (entity == null) {
                        initSDKEnv()
                        return
                    }

                    // initData must be replaced before initSDKEnv, because initSDKEnv reads
                    // protocol and analysisType from it.
                    SDKData.instance.initData = entity.toInitData()
                    initSDKEnv()
                    // The notice and push modules may be absent. The safe calls then skip them
                    // without error.
                    ComboInternal.noticeInternal()?.setUrls(entity.announceUrl)
                    ComboInternal.noticeInternal()?.setPicSwitch(entity.isEnableAnnouncePicPopup.toString())
                    ComboInternal.pushInternal()?.setAliasType(entity.pushAliasType.toString())
                    PlatformTools.analysisReport("init_success")
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("getConfig failed:$code msg:$msg")
                    initSDKEnv()
                    PlatformTools.analysisReport("init_fail")
                }

                // A local helper inside the callback object, shared by the success, null-body and
                // failure paths.
                fun initSDKEnv() {
                    ComboInternal.uaInternal()?.setEnable(SDKData.instance.initData.protocol)
                    AnalysisSDK.instance.setOpenType(SDKData.instance.initData.analysisType)
                }
            }
        )
    }

    /**
     * Every loginVerify overload leads to the five-argument version. Overloads without temp or
     * paramsGetListener pass null for them.
     */
    fun loginVerify(temp: PlatformTemp? = null, json: JSONObject) {
        loginVerify(temp, json, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null) {
        loginVerify(null, json, result, null)
    }

    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null) {
        loginVerify(temp, json, result, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        loginVerify(null, json, result, paramsGetListener)
    }

    /**
     * 登录校验
     *
     * @param temp 调用者
     * @param json 在登录回调中通过`http`请求获取的到
     * @param result 登录完成回调
     * @param paramsGetListener 登录参数的补足
     */
    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        // Defaults the result target to the loginCallback that CallbackManager holds at the time
        // of the call.
        return loginVerify(temp, json, result, paramsGetListener,CallbackManager.instance.loginCallback)
    }

    /**
     * Runs entirely on the UI thread. The steps are: use the cloud shortcut if one is set, else
     * sign the channel data, post it to the login endpoint, build a ComboLoginResponseEntity from
     * the channel json and the server reply, and then report through the user agreement screen.
     * temp is not read here.
     */
    fun loginVerify(temp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null, loginCallback: IAccountModule.ILoginCallback?) {
        runOnUiThread {
            // 已保存云游戏登录结果时直接回调
            if (cloudLoginCallback != null) {
                justCallbackVerify()
                return@runOnUiThread
            }

            // Signs app_id, channel_id, device and the channel json text. sign is added last, so
            // it is not part of what it signs. Anything added to the map after this line would
            // also fall outside the signature.
            val map = HashMap<String, Any>()
            map["app_id"] = SDKInfo.envInfo.appId
            map["channel_id"] = SDKInfo.channelId
            map["device"] = SDKInfo.deviceId()
            map["data"] = json.toString()
            map["sign"] = com.landaRen.support.utils.Tools.signNew(map, SDKInfo.envInfo.appKey)
            // instance is this same singleton, so this replaces the field for later login flows.
            instance.paramsGetListener = paramsGetListener
            // The progress view shown here is hidden on every callback path below: failure, null
            // body, each agreement callback, and the path without an agreement module.
            ProgressViewUtils.show(SDKConfig.instance.activity)
            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)

            // The channel itself: the facade (AccountModule) would first ask the user to confirm.
            val module: IChannelModule = channelImpl

            OkhttpHelper.post(
                    H.base + "combo/granter/login/v2/login",
                    map,
                    PlatformTools.getPlatformHeader(),
                    object : SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {

                        override fun onUiFailure(code: Int, msg: String?) {
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)

                            // After a server rejection, the channel is logged out with a null
                            // argument, unless its logout type opens a dialog.
                            if (module.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
                                module.logout(null)
                            }
                            // Code -108 shows the server message in a dialog the user must press
                            // OK to close. Any other code only shows a toast. Either way
                            // loginCallback gets the code, with "verify error!" as the message
                            // when msg is null.
                            if (code == -108) {
                                val ensureDialog = EnsureTipsDialog(SDKConfig.instance.activity, msg, PlatformTools.getString("tips_ok"))
                                ensureDialog.setEnsureListener(View.OnClickListener { ensureDialog.dismiss() })
                                ensureDialog.setCancelable(false)
                                ensureDialog.show()
                            } else {
                                ToastUtils.show(msg)
                            }

                            ProgressViewUtils.hide(SDKConfig.instance.activity)
                            loginCallback?.onFailed(code, RuntimeException(msg ?: "verify error!"))
                        }

                        override fun onUiSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
                            if (entity == null) {
                                // A successful call with no body counts as a failure with code
                                // -999.
                                loginCallback?.onFailed(-999, RuntimeException("verify error,callback entity is null!"))
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                                return
                            }

                            // Stored before use, because the entity is read back below through
                            // loginVerifyEntity!!.
                            loginVerifyEntity = entity

                            // 通知流程已经结束
                            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                            // pay, willEnterGame and createOrderId read this user data later.
                            SDKData.instance.userData = entity.toUserData()

                            val userData = SDKData.instance.userData

                            // UA参数准备
                            val uaParams = mutableMapOf<String, Any?>()
                            uaParams["token"] = json.optString("token")
                            uaParams["uid"] = userData?.openId
                            uaParams["country_code"] = json.optString("country_code")
                            var uid = json.optString("uid")

                            // sdk回调参数准备
                            val channelResponse = IAccountModule.ChannelLoginResponseEntity(json.optString("token"), uid, json.optBoolean("guest"), json.optBoolean("is_new_register"))

                            val verifyEntity = loginVerifyEntity!!
                            val openID = verifyEntity.openId
                            val oldComboToken = verifyEntity.comboToken
                            val deviceID = SDKInfo.deviceId()
                            val channelID = SDKInfo.channelId
                            val appID = SDKInfo.envInfo.appId
                            val accountType = verifyEntity.accountType
                            // An empty or null data field becomes an empty object. A non-empty
                            // value that is not a JSON object makes the JSONObject constructor
                            // throw JSONException.
                            val verifyData = if (!TextUtils.isEmpty(verifyEntity.data)) {
                                JSONObject(verifyEntity.data)
                            } else {
                                JSONObject()
                            }

                            val comboLoginResponse = IAccountModule.ComboLoginResponseEntity(channelResponse, openID, oldComboToken, deviceID, channelID, appID, accountType, verifyData)

                            // 打开ua页面
                            ComboInternal.uaInternal()?.showWithToken(GsonUtils.toString(uaParams), object : IUAModule.IUACallback {
                                override fun onShown() {
                                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                                }

                                override fun onSkip(reason: String) {
                                    loginCallback?.onSuccess("", comboLoginResponse)
                                    result?.onSuccess()
                                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                                }

                                override fun onAccept() {
                                    loginCallback?.onSuccess("", comboLoginResponse)
                                    result?.onSuccess()
                                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                                }

                                // Refusing the agreement cancels the login. Only on channel 1 is
                                // the channel logged out as well.
                                override fun onRefuse() {
                                    loginCallback?.onCancel()
                                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                                    if (SDKInfo.channelId == 1) {
                                        module.logout(null)
                                    }
                                }
                            }) ?: run {
                                // Without the agreement module there is nothing to accept.
                                loginCallback?.onSuccess("", comboLoginResponse)
                                result?.onSuccess()
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                        }
                    },
                    false
            )
        }
    }

    /**
     * Used by justLoginVerify. Unlike loginVerify, it reports through
     * CallbackManager.callLoginResult with a map from entity.toMap, and passes that map to
     * ComboDataReportUtils.setAccount as well. The paramsGetListener extras are fetched again on
     * each success.
     */
    private fun showUserAgreement(uaParams: Map<String, String>, entity: PlatformApiServer.LoginVerifyEntity, paramsGetListener: ParamsGetListener?, loginVerifyWithParamListener: LoginVerifyWithParamsListener?, result: LoginListener?) {

        ComboInternal.uaInternal()?.showWithToken(GsonUtils.toString(uaParams), object : IUAModule.IUACallback {
            override fun onShown() {
                isShow = true
                PlatformTools.analysisReport("agreement_show")
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            override fun onSkip(reason: String) {
                if (isShow) {
                    PlatformTools.analysisReport("agreement_agree")
                }

                // On success, addParams() from the listener, or null, is passed to toMap along
                // with the entity.
                val loginResult = entity.toMap(paramsGetListener?.addParams())
                CallbackManager.instance.callLoginResult(0, "login success!!", loginResult)
                result?.onSuccess()
                ComboDataReportUtils.setAccount(loginResult)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            override fun onAccept() {
                if (isShow) {
                    PlatformTools.analysisReport("agreement_agree")
                }

                val loginResult = entity.toMap(paramsGetListener?.addParams())
                CallbackManager.instance.callLoginResult(0, "login success!!", loginResult)
                result?.onSuccess()
                ComboDataReportUtils.setAccount(loginResult)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            // A refusal reports -102. On channel 1 it also logs out through PlatformModule.mTemp,
            // if one is set.
            override fun onRefuse() {
                PlatformTools.analysisReport("agreement_refuse")
                CallbackManager.instance.callLoginResult(-102, "login cancel!")
                ProgressViewUtils.hide(SDKConfig.instance.activity)
                if (SDKInfo.channelId == 1) {
                    PlatformModule.mTemp?.logout()
                }
            }
        })
    }

    //endregion

    fun justCallbackVerify() {
        CallbackManager.instance.callLoginResult(0, "login success!!", cloudLoginCallback)
    }

    /**
     * Sends the same signed request to the same endpoint as loginVerify. It has no cloud shortcut,
     * no FrameworkTracker logging and no channel logout on failure. A failure passes the server
     * code and message straight to callLoginResult, with "" for a null message.
     */
    fun justLoginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        runOnUiThread {
            val map = HashMap<String, Any>()
            map["app_id"] = SDKInfo.envInfo.appId
            map["channel_id"] = SDKInfo.channelId
            map["device"] = SDKInfo.deviceId()
            map["data"] = json.toString()
            map["sign"] = com.landaRen.support.utils.Tools.signNew(map, SDKInfo.envInfo.appKey)
            instance.paramsGetListener = paramsGetListener
            ProgressViewUtils.show(SDKConfig.instance.activity)

            OkhttpHelper.post(
                H.base + "combo/granter/login/v2/login",
                map,
                PlatformTools.getPlatformHeader(),
                object : SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {

                    override fun onUiFailure(code: Int, msg: String?) {
                        ToastUtils.show(msg)
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                        CallbackManager.instance.callLoginResult(code, msg ?: "")
                    }

                    override fun onUiSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
                        if (entity == null) {
                            CallbackManager.instance.callLoginResult(-999, "verify error,callback entity is null!")
                            ProgressViewUtils.hide(SDKConfig.instance.activity)
                            return
                        }

                        loginVerifyEntity = entity
                        SDKData.instance.userData = entity.toUserData()

                        // UA参数准备
                        val uaParams = HashMap<String, String>()
                        uaParams["token"] = json.optString("token")
                        // An empty string replaces a missing openId, because uaParams only holds
                        // non-null strings.
                        uaParams["uid"] = SDKData.instance.userData?.openId ?: ""
                        uaParams["country_code"] = json.optString("country_code")

                        showUserAgreement(uaParams, entity, paramsGetListener, null, result)
                    }
                },
                false
            )
        }
    }

    /**
     * Updates SDKData.gameData and callerInfo from a caller map. A null map changes nothing.
     */
    fun map2extData(map: Map<String, Any>?) {
        if (map == null) {
            return
        }

        // Works on a copy, so the caller's map is left unchanged while the known keys are removed.
        val tempMap = map.toMutableMap()

        // gameData
        val gameData = SDKData.instance.gameData
        // Each of the five fields is overwritten only when its key is present. An absent key keeps
        // the earlier value.
        if (tempMap.containsKey("server_id")) {
            gameData.serverId = tempMap["server_id"].toString()
            tempMap.remove("server_id")
        }
        if (tempMap.containsKey("server_name")) {
            gameData.serverName = tempMap["server_name"].toString()
            tempMap.remove("server_name")
        }
        if (tempMap.containsKey("role_id")) {
            gameData.roleId = tempMap["role_id"].toString()
            tempMap.remove("role_id")
        }
        if (tempMap.containsKey("role_name")) {
            gameData.roleName = tempMap["role_name"].toString()
            tempMap.remove("role_name")
        }
        if (tempMap.containsKey("role_level")) {
            gameData.roleLevel = tempMap["role_level"].toString()
            tempMap.remove("role_level")
        }

        // Only keys left after the five game fields are removed reach extData, each value as its
        // text. Example: {"server_id": 1, "zone": 2} sets serverId to "1" and puts zone=2 into
        // extData.
        for ((key, value) in tempMap) {
            gameData.extData.put(
                key, value.toString()
            )
        }

        // This reads the original map. account_id is never removed from tempMap, so it is also
        // copied into extData.
        SDKInfo.callerInfo.accountId = map["account_id"]?.toString() ?: ""
    }

    /**
     * 进入游戏前向服务端校验
     * @param temp PlatformTemp 调用者
     * @param paramsMap Map<String, Any>?
     */
    fun willEnterGame(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        // A null paramsMap returns without calling callWillEnterGameResult.
        if (paramsMap == null) {
            return
        }

        if (context == null) {
            ComboLog.e("willEnterGame failed because context is null!")
            return
        }

        val params = HashMap<String, Any?>()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId

        // Before login these are null. They are sent as null rather than left out.
        params["open_id"] = SDKData.instance.userData?.openId

        params["combo_token"] = SDKData.instance.userData?.token

        val region = HashMap<String, Any?>()
        // Region and role come from gameData, so map2extData must have set them first.
        region["region"] = SDKData.instance.gameData.serverId
        region["uid"] = SDKData.instance.gameData.roleId

        params["role"] = region

        // Uses the client returned by resetSpecialOkHttpClientTimeout(5L) instead of the default
        // one.
        OkhttpHelper.post(
            OkhttpHelper.resetSpecialOkHttpClientTimeout(5L),
            H.base + "combo/granter/login/beforeVerify", params, PlatformTools.getPlatformHeader(),
            object : SimpleCallback<PlatformApiServer.BeforeVerifyEntity>() {

                override fun onUiFailure(code: Int, msg: String?) {
                    // Only -108 blocks entry, with result -117. Any other failure is reported as
                    // success, and temp.onEnterGame is called.
                    if (code == -108) {
                        CallbackManager.instance.callWillEnterGameResult(-117, msg ?: "")
                    } else {
                        CallbackManager.instance.callWillEnterGameResult(0, "")
                        temp?.onEnterGame(SDKData.instance.gameData)
                    }
                }

                override fun onUiSuccess(entity: PlatformApiServer.BeforeVerifyEntity?) {
                    if (entity != null) {
                        // The realname check comes before the guardian check, so a reply with both
                        // flags takes only the realname path. Both paths call a temp method by
                        // reflection, named in FrameworkHandler's mapping. The !! throws if no
                        // name is mapped.
                        if (entity.isRealname) {
                            // 需要实名
                            CallbackManager.instance.callWillEnterGameResult(-118, PlatformTools.getString("oversea_realname"))
                            ClassUtils.invoke(temp, FrameworkHandler.instance.getFuncName("login_realName")!!, paramsMap)
                        } else if (entity.isGuardian) {
                            // 需要监护人同意
                            CallbackManager.instance.callWillEnterGameResult(-119, PlatformTools.getString("oversea_guardian"))
                            ClassUtils.invoke(temp, FrameworkHandler.instance.getFuncName("login_guardian")!!, paramsMap)
                        } else {
                            // 走到这里，说明服务端校验通过了，游戏可以进入
                            // 防沉迷参数透传
                            SDKData.instance.userData?.heartBeat = entity.isHeartbeat
                            if (entity.isHeartbeat) {
                                // 需要防沉迷
                                ping()
                            }

                            CallbackManager.instance.callWillEnterGameResult(0, "willEnterGame success")
                            temp?.onEnterGame(SDKData.instance.gameData)
                        }
                    } else {
                        // An empty body passes the check, as a failure other than -108 does.
                        CallbackManager.instance.callWillEnterGameResult(0, "willEnterGame success")
                        temp?.onEnterGame(SDKData.instance.gameData)
                    }
                }
            }, false
        )
    }

    //region pay

    /**
     * 统一支付
     *
     * @param temp 调用者
     * @param paramsMap 接入者传递的参数
     */
    fun pay(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        // Does nothing, and sends no pay result, when paramsMap is null or no user has been
        // verified.
        if (paramsMap == null) {
            return
        }

        if (SDKData.instance.userData == null) {
            ComboLog.e("未登录")
            return
        }

        // SDK支付流程
        val amount = getParams(
            paramsMap,
            "amount"
        ).toInt()
        val productId = getParams(paramsMap, "product_id")
        val productName = getParams(paramsMap, "product_name")
        val productDesc = getParams(paramsMap, "product_desc")
        val cpOrderId = getParams(paramsMap, "order_id")
        val currency = getParams(paramsMap, "currency")
        val cpOrderUrl = getParams(paramsMap, "notify_url")
        val priceTier = getParams(paramsMap, "price_tier")
        val expendInfo = getParams(paramsMap, "expend")

        // The lambda receives orderNo, amount, foreignSerial and encodeOrder. On channel 1
        // createOrderId passes back gameOrderId, amount, priceTier and notifyUrl. For example,
        // order_id "g1" and price_tier "t3" arrive as orderNo "g1" and foreignSerial "t3".
        createOrderId(
            amount,
            productId,
            currency,
            productName,
            productDesc,
            cpOrderId,
            cpOrderUrl,
            priceTier,
            expendInfo,
            temp?.createOrderSpecialInfo
        ) { orderNo: String?, amount: Int?, foreignSerial: String?, encodeOrder: String? ->
            val desc = JSONObject().apply {
                // org.json's put with a null value removes the key, so desc never contains
                // thirdOrderNo or channelOrderNo.
                put("thirdOrderNo", null)
                put("productName", productName)
                put("productDesc", productDesc)
                put("expend", expendInfo)
                put("channelOrderNo", null)
                put("currency", currency)
            }

            val payOrder = IPayModule.PayOrder(
                orderNo,
                foreignSerial,
                productId,
                encodeOrder,
                currency,
                productName,
                productDesc,
                "", "", "", amount ?: 0, desc
            )

            // If no "pay" module loads, the safe call below skips payment, and no pay result is
            // reported.
            val module = ModulesManager.loadModule("pay") as IPayModule?
            val token = ComboInternal.accountChannelInternal()?.getToken()

            // The channel token fills both token fields. The open id comes from
            // callerInfo.accountId, which map2extData sets from account_id.
            val userInfo = IPayModule.ComboPayUserInfo(
                token = token,
                oldComboToken = token,
                oldComboOpenID = SDKInfo.callerInfo.accountId,
                appId = SDKInfo.envInfo.appId
            )
            // Only the outcome is passed on: errorCode and extraJson are dropped, and a cancel
            // always reports the message "cancel".
            module?.pay(userInfo, payOrder, object : IPayModule.Callback {
                override fun onSuccess(msg: String, extraJson: JSONObject?) {
                    CallbackManager.instance.callPayResult(Constants.SUCCESS, msg)
                }

                override fun onFailed(errorCode: String, msg: String, extraJson: JSONObject?) {
                    CallbackManager.instance.callPayResult(Constants.FAILED, msg)
                }

                override fun onCancel() {
                    CallbackManager.instance.callPayResult(Constants.CANCEL, "cancel")
                }
            })
        }
    }

    //endregion

    // region setLanguage

    /**
     * 设置语言
     *
     * @param temp 调用者
     * @param paramsMap 接入者传递过来的参数
     */
    @Deprecated("这里逻辑看起来无用，先不管了")
    fun setLanguage(temp: PlatformTemp?, paramsMap: Map<String, Any>?) {
        // A null paramsMap or context only logs.
        if (paramsMap == null) {
            ComboLog.e("set language but the param is null!")
            return
        }

        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }

        // A missing default_key becomes the text "null", since toString is called on the null
        // value.
        BaseInfo.instance.setLanguage(paramsMap["default_key"].toString(), SDKInfo.envInfo.appId, false) { lang, strings ->

            if (strings == null || strings.isEmpty()) {
                if (temp != null) {
                    if (!ClassUtils.invoke(temp, FrameworkHandler.instance.getFuncName("login_set_language")!!, paramsMap)) {
                        LogUtils.d("there is no function named login_set_language")
                    }
                }

                return@setLanguage
            }

            // The same three status texts are passed to both HttpUtils.setTimeOutNotice and the
            // top-level setTimeOutNotice.
            HttpUtils.setTimeOutNotice(
                PlatformTools.getString("status_code_429"), PlatformTools.getString("status_code_4xx"), PlatformTools.getString("status_code_5xx")
            )
            setTimeOutNotice(
                PlatformTools.getString("status_code_429"), PlatformTools.getString("status_code_4xx"), PlatformTools.getString("status_code_5xx")
            )

            // The loaded strings are passed under LANGUAGE_S in a copy, so the caller's map is
            // left unchanged.
            val languageParams = paramsMap.toMutableMap()
            languageParams[LANGUAGE_S] = strings
            if (temp != null) {
                if (!ClassUtils.invoke(temp, FrameworkHandler.instance.getFuncName("login_set_language")!!, languageParams)) {
                    LogUtils.d("there is no function named login_set_language")
                }
            }
        }
    }

    //endregion

    fun getString(str: String): String {
        return BaseInfo.instance.getString(str)
    }

    /**
     * The currency sent is params when the build is oversea or params is non-empty, and "CNY"
     * otherwise. So a domestic null gives "CNY", while an oversea null is sent as null. The
     * response is only logged.
     */
    fun getPriceTier(params: String?) {
        val paramsMap = hashMapOf<String, String?>()
        // 海外用户适配
        paramsMap["currency"] = if (H.isOversea || !TextUtils.isEmpty(params)) params else "CNY"
        MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_NONE, MDKTracker.PayEvent.STAGE_FETCH_PRICE)
        OkhttpHelper.post(
            H.base + "mdk/shopwindow/shopwindow/listPriceTier", paramsMap, PlatformTools.getPlatformHeader(),
            object : SimpleCallback<Any>() {
                override fun onUiSuccess(entity: Any?) {
                    ComboLog.i("getPriceTier success")
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_NONE, MDKTracker.PayEvent.STAGE_FETCH_PRICE_FAILED)
                    ComboLog.e("getPriceTier failed:$code msg:$msg")
                }
            }, false
        )
    }

    /**
     * Reports to CallbackManager under "login_get_product_list". Failures use code -118, and
     * success uses code 0 with JSON text made of currency, data and price_tier. Oversea builds
     * hand the whole call to temp.
     */
    fun getProductList(temp: PlatformTemp?, paramMap: Map<String, Any>?) {
        if (paramMap == null) {
            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | params are empty")
            return
        }

        if (H.isOversea) {
            temp?.getProductList(paramMap)
        } else {
            try {
                // A currency that is not a String, or data that is not a JSONArray, throws
                // ClassCastException, which the catch below turns into a -118 result.
                var currency = paramMap["currency"] as String?
                val dataArray = paramMap["data"] as JSONArray?
                if (TextUtils.isEmpty(currency)) {
                    currency = "CNY"
                }

                if (dataArray == null || dataArray.length() == 0) {
                    CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param data is empty")
                    return
                }

                val params = hashMapOf<String, String?>()
                // 海外用户适配
                params["currency"] = currency
                MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_NONE, MDKTracker.PayEvent.STAGE_FETCH_PRICE)
                OkhttpHelper.post(
                    H.base + "mdk/shopwindow/shopwindow/listPriceTier", params, PlatformTools.getPlatformHeader(),
                    object : SimpleCallback<Any>() {
                        override fun onUiSuccess(entity: Any?) {
                            val productList = JSONObject()
                            productList.put("currency", currency)
                            productList.put("data", dataArray)
                            // price_tier is the server response turned into a Gson string, nested
                            // as text inside the JSON.
                            productList.put("price_tier", GsonUtils.toString(entity))
                            CallbackManager.instance.callOtherResult("login_get_product_list", 0, productList.toString())
                        }

                        override fun onUiFailure(code: Int, msg: String?) {
                            MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_NONE, MDKTracker.PayEvent.STAGE_FETCH_PRICE_FAILED)
                            CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | $msg")
                        }
                    }, false
                )
            } catch (e: Exception) {
                CallbackManager.instance.callOtherResult("login_get_product_list", -118, "getProductList failed | param productId_list does not exists")
                MDKTracker.tracePay(MDKTracker.PayEvent.TYPE_NONE, MDKTracker.PayEvent.STAGE_FETCH_PRICE_FAILED)
                ComboLog.w("getProductList failed | param productId_list does not exists", e)
            }
        }
    }

    /**
     * 创建订单
     *
     * @param amount Int?
     * @param productId String?
     * @param currency String?
     * @param productName String?
     * @param productDesc String?
     * @param gameOrderId String? 游戏侧的订单号
     * @param notifyUrl String?
     * @param priceTier String?
     * @param expend String?
     * @param special Map<String, Any>?
     * @param callback 下单结果回调
     */
    private fun createOrderId(amount: Int?, productId: String?, currency: String?, productName: String?, productDesc: String?, gameOrderId: String?, notifyUrl: String?, priceTier: String?, expend: String?, special: Map<String, Any>?, callback: (String?, Int?, String?, String?) -> Unit) {
        // Gives the callback an order without asking the server on channel 1. On other channels it
        // posts who/order to createOrder, then calls back with the server's orderNo, amount,
        // foreignSerial and encodeOrder. Any failure reports pay result -109, and the callback is
        // not called.
        if (SDKInfo.channelId == 1) {
            // mdk不生成订单，直接透传
            ComboLog.i("mdk does not create order in combo sdk!")
            callback(gameOrderId, amount, priceTier, notifyUrl)
        } else {
            val mUserData = SDKData.instance.userData
            val who = HashMap<String, Any?>()
            who["channel_id"] = SDKInfo.channelId
            // If there is no user data, toString on the null openId sends the text "null".
            who["account"] = mUserData?.openId.toString()
            who["token"] = mUserData?.token

            val order = LinkedHashMap<String, Any?>()
            order["app_id"] = SDKInfo.envInfo.appId
            order["channel_id"] = SDKInfo.channelId
            order["account"] = SDKData.instance.userData?.openId.toString()
            order["country"] = SDKInfo.countryCode()
            order["currency"] = currency
            order["amount"] = amount
            order["region"] = SDKData.instance.gameData.serverId
            order["uid"] = SDKData.instance.gameData.roleId
            // Every order is for one item; goods_num is fixed at 1.
            order["goods_num"] = 1
            order["goods_id"] = productId
            order["goods_title"] = productName
            order["goods_extra"] = productDesc
            order["client_type"] = SDKInfo.clientType
            order["device"] = SDKInfo.deviceId()
            order["note"] = expend
            order["delivery_url"] = notifyUrl
            order["price_tier"] = priceTier

            val params = HashMap<String, Any?>()
            params["who"] = who
            params["order"] = order

            if (special != null) {
                params["special_info"] = GsonUtils.toString(special)
            }

            // Only the order map goes to sign, not who or special_info. LinkedHashMap keeps its
            // keys in insertion order.
            val sign = com.landaRen.support.utils.Tools.sign(order, SDKInfo.envInfo.appKey)
            params["sign"] = sign

            ProgressViewUtils.show(SDKConfig.instance.activity)

            OkhttpHelper.post(
                    H.base + "combo/cashier/cashier/createOrder", params, PlatformTools.getPlatformHeader(),
                    object : SimpleCallback<PlatformApiServer.CreateOrderEntity>() {

                        override fun onUiFailure(code: Int, msg: String?) {
                            // Codes 122 and 135 show the server message in a dialog. Any other
                            // code shows a generic toast.
                            if (code == 122 || code == 135) {
                                val ensureDialog = EnsureTipsDialog(SDKConfig.instance.activity, msg, PlatformTools.getString("tips_ok"))
                                ensureDialog.setEnsureListener(View.OnClickListener { ensureDialog.dismiss() })
                                ensureDialog.show()
                            } else {
                                ToastUtils.show(PlatformTools.getString("createOrder_failed"))
                            }

                            CallbackManager.instance.callPayResult(-109, "create order failed,code is $code and the msg is $msg")
                            ProgressViewUtils.hide(SDKConfig.instance.activity)
                        }

                        override fun onUiSuccess(entity: PlatformApiServer.CreateOrderEntity?) {
                            ProgressViewUtils.hide(SDKConfig.instance.activity)
                            if (entity == null) {
                                CallbackManager.instance.callPayResult(-109, "create order failed,the data is null!")
                                return
                            }

                            val orderNo = entity.orderNo
                            val amountStr = entity.amount

                            // The server's amount is converted with toInt before it reaches the
                            // callback.
                            callback(orderNo, amountStr.toInt(), entity.foreignSerial, entity.encodeOrder)
                        }
                    },
                    false
            )
        }
    }

    /**
     * Needs a non-null activity because of the !!. If the asset sdk_splash.png is present, it lays
     * a full-screen image over the decor view. It returns early when the asset is missing.
     */
    private fun showSplash() {
        val activity = SDKConfig.instance.activity!!
        if (!com.landaRen.support.utils.Tools.isAssetsExits(activity, "sdk_splash.png")) {
            ComboLog.i("There is no splash image!")
            return
        }

        val decorView = activity.window.decorView

        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, "sdk_splash.png"))
        (decorView as ViewGroup).addView(imageView)

        // 两秒后移除闪屏
        val handler = Handler(Looper.getMainLooper())
        // Removes the image after 2000 ms on the main looper.
        handler.postDelayed(Runnable { decorView.removeView(imageView) }, 2000L)
    }

    /**
     * 启动防沉迷
     */
    fun ping() {
        // Called from willEnterGame when the server asks for heartbeat, and callable directly.
        AntiIndulgenceManagerV2.instance.start()
    }

    /**
     * Returns "" for a null map, a missing key or a null value, and otherwise the value's
     * toString(). For example, an Int 600 gives "600".
     */
    private fun getParams(map: Map<String, Any>?, key: String): String {
        if (map == null) {
            return ""
        }

        if (!map.containsKey(key)) {
            return ""
        }

        if (map[key] == null) {
            return ""
        }

        return map[key].toString()
    }

    companion object {

        /**
         * The key under which setLanguage passes the loaded strings.
         */
        const val LANGUAGE_S = "language_s"
        /**
         * Points to the single instance held by PlatformHolder.
         */
        val instance = PlatformHolder.holder
    }

    object PlatformHolder {
        val holder = PlatformHandler()
    }

    val gameResType: String
        get() = SDKInfo.targetGame()

    val version: String
        get() = PlatformModule.moduleVersion

    /**
     * Read from BaseInfo on each access.
     */
    val s: Map<String, String>
        get() = BaseInfo.instance.s.toMap()

    /**
     * onSuccess is called only when the agreement is skipped or accepted, or when there is no
     * agreement module.
     */
    interface LoginListener {
        fun onSuccess()
    }

    interface LoginVerifyWithParamsListener {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(code: Int, message: String?)
    }

    /**
     * Its result is given to LoginVerifyEntity.toMap when showUserAgreement builds the login
     * result.
     */
    interface ParamsGetListener {
        fun addParams(): JSONObject?
    }
}
