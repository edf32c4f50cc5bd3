/*
 * Runs the SDK's account and payment calls against its backend: login verification, order
 * creation, the check before entering a game, remote config, red points, and price-tier and
 * product lookups. Each call builds a parameter map, posts it through OkhttpHelper and reports the
 * result through a callback interface declared at the bottom. A successful login stores the
 * session in SDKData; order creation and the enter-game check read it later, and logout clears it.
 * Game init, enter and exit events go to every registered module that implements IGameLifecycle.
 * setAccountModuleImpl must run before any login failure or refusal reaches the account module.
 */
package com.landaren.combo.account

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.PlatformApiServer.BeforeVerifyEntity
import com.torvinor.module.platform.PlatformApiServer.CreateOrderEntity
import com.torvinor.module.platform.PlatformApiServer.InitEntity
import com.torvinor.module.platform.PlatformApiServer.LoginVerifyEntity
import com.torvinor.module.platform.PlatformApiServer.PriceTierEntity
import com.torvinor.module.platform.PlatformApiServer.PriceTierListEntity
import com.torvinor.module.platform.PlatformApiServer.PriceTierTEntity
import com.torvinor.module.platform.PlatformApiServer.RedPointListEntity
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.trace.MDKTracker.PayEvent
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.support.ToastUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ComboLoginManager {

    /**
     * Set only through setAccountModuleImpl; the login failure and refusal paths call it, and
     * reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var accountModule: IChannelModule
    /**
     * Readable from outside but written only here; comboLoginVerify sets it on verification
     * success, while a bare loginVerify call leaves it untouched.
     */
    var loginVerifyEntity: LoginVerifyEntity? = null
        private set
    /**
     * Stays null until setComboLogoutCallback runs; logoutSuccess skips the call while it is null.
     */
    private var comboLogoutCallback: IComboLogoutCallback? = null
    /**
     * Bound to the main looper, so every block posted through runOnUiThread runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    fun init() {}

    private fun loginSuccess() {}

    fun setAccountModuleImpl(accountModule: IChannelModule) {
        ComboLoginManager.accountModule = accountModule
    }

    fun setComboLogoutCallback(logoutCallback: IComboLogoutCallback) {
        comboLogoutCallback = logoutCallback
    }

    /**
     * Runs the whole login on the main thread with a progress view showing. The result is deferred
     * while the user-agreement (UA) module is present: success is reported only after the user
     * accepts or the dialog is skipped. A refusal reports onCanceled and logs the channel account
     * out. Any verification failure reaches the caller as code -999, whatever code the server
     * sent.
     */
    fun comboLoginVerify(
        extensionParams: JSONObject,
        result: IComboLoginCallback
    ) {
        runOnUiThread {
            ProgressViewUtils.show(SDKConfig.instance.activity)
            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)
            loginVerify(extensionParams, object :
                IComboLoginVerifyCallback {
                override fun onSuccess(verifyEntity: LoginVerifyEntity) {
                    // Stored before the UA branch, so the entity stays set even if the user later
                    // refuses the agreement.
                    ComboLoginManager.loginVerifyEntity = verifyEntity
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
                    if (ComboInternal.uaInternal() != null) {
                        val userData = SDKData.getInstance().userData
                        val internalPolicyData: MutableMap<String, Any?> = mutableMapOf()
                        // The UA module receives the channel token and country from the login
                        // input and uid from the openId that loginVerify just saved into SDKData.
                        internalPolicyData["token"] = extensionParams.optString("token")
                        internalPolicyData["uid"] = userData?.openId
                        internalPolicyData["country_code"] = extensionParams.optString("country_code")
                        ComboInternal.uaInternal()?.showWithToken(GsonUtils.toString(internalPolicyData), object : IUAModule.IUACallback {
                            override fun onShown() {
                                // The progress view is hidden once the dialog appears, so the
                                // dialog is not covered while the user decides.
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                            override fun onAccept() {
                                result.onSuccess(verifyEntity)
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }

                            override fun onRefuse() {
                                result.onCanceled()
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                                // Passing null means no completion callback is supplied for this
                                // logout.
                                accountModule.logout(null)
                            }

                            override fun onSkip(reason: String) {
                                result.onSuccess(verifyEntity)
                                ProgressViewUtils.hide(SDKConfig.instance.activity)
                            }
                        })
                    } else {
                        result.onSuccess(verifyEntity)
                        ProgressViewUtils.hide(SDKConfig.instance.activity)
                    }
                }

                override fun onFailed(code: Int, message: String) {
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    // The server code and message are replaced for the caller; the real message is
                    // only shown to the user below.
                    result.onFailed(
                        -999,
                        "verify error!"
                    )
                    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
                    // Logs out here only when the channel does not handle logout through its own
                    // dialog type.
                    if (accountModule.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
                        accountModule.logout(null)
                    }
                    // Code -108 gets a modal dialog with the server message that cannot be
                    // dismissed by tapping outside; every other code only gets a toast.
                    if (code == -108) {
                        val tipsDialog = EnsureTipsDialog(
                            SDKConfig.instance.activity,
                            message,
                            PlatformTools.getString("tips_ok")
                        )
                        tipsDialog.setEnsureListener { tipsDialog.dismiss() }
                        tipsDialog.setCancelable(false)
                        tipsDialog.show()
                    } else {
                        ToastUtils.show(message)
                    }
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
            })
        }
    }

    /**
     * Signs app_id, channel_id, device and the serialized login parameters with the app key, then
     * posts them. On success it builds the user data from the response, stores it in SDKData and
     * only then calls back, so the callback can already read the new session. A null response body
     * is reported as -999.
     */
    fun loginVerify(
        extensionParams: JSONObject,
        callback: IComboLoginVerifyCallback
    ) {
        val hashMap: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        hashMap.put("app_id", SDKInfo.envInfo.appId)
        hashMap.put("channel_id", SDKInfo.channelId)
        hashMap.put("device", SDKInfo.deviceId())
        // The whole extension object goes in as one JSON string under data, so its fields are
        // covered by the sign computed next.
        hashMap.put("data", extensionParams.toString())
        // The sign is computed before it is added to the map, so it covers only the four fields
        // above.
        val sign = Tools.signNew(hashMap, SDKInfo.envInfo.appKey)
        hashMap.put("sign", sign)
        OkhttpHelper.post(
            H.base + "combo/granter/login/v2/login",
            hashMap,
            H.getHeader(),
            object : SimpleCallback<LoginVerifyEntity>() {
                override fun onUiSuccess(resp: LoginVerifyEntity?) {
                    if (resp == null) {
                        callback.onFailed(-999, "verify error, callback entity is null!")
                        return
                    }
                    val userData = resp.toUserData()
                    // opt returns null for absent keys, so guest, token and new-account flags keep
                    // the values toUserData produced unless the login input supplies them.
                    extensionParams.opt("guest")?.let { userData.guest = (it as Boolean) }
                    extensionParams.opt("token")?.let { userData.channelToken = (it as String) }
                    extensionParams.opt("is_new_register")?.let { userData.isNewAccount = (it as Boolean) }
                    SDKData.getInstance().userData = userData
                    callback.onSuccess(resp)
                }

                override fun onUiFailure(code: Int, msg: String) {
                    callback.onFailed(code, msg)
                }
            },
            false
        )
    }

    /**
     * Creates a backend order for the current user and role, with a progress view shown until the
     * request ends. Both outcomes go to createOrderIdCallback, and every failure is reported as
     * -109. When channelId is 1 no request is made: the game's own order id, amount, price tier
     * and notify URL are passed straight back to onSuccess.
     */
    fun createOrderId(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        gameOrderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String, Any?>?,
        createOrderIdCallback: ICreateOrderIdCallback
    ) {
        if (SDKInfo.channelId == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            createOrderIdCallback.onSuccess(gameOrderId, amount, priceTier, notifyUrl)
            return
        }
        // The who block identifies the session (channel, openId and token) apart from the order
        // fields.
        var whoParams: MutableMap<String, Any?> = HashMap()
        val userData = SDKData.getInstance().userData
        whoParams["channel_id"] = SDKInfo.channelId
        // If there is no user data, openId.toString() on null gives the text "null", so account is
        // never an actual null value.
        whoParams["account"] = userData?.openId.toString()
        whoParams["token"] = userData?.token
        var orderParams: MutableMap<String, Any?> = HashMap()
        orderParams["app_id"] = SDKInfo.envInfo.appId
        orderParams["channel_id"] = SDKInfo.channelId
        orderParams["account"] = SDKData.getInstance().userData?.openId.toString()
        orderParams["country"] = SDKInfo.countryCode()
        orderParams["currency"] = currency
        orderParams["amount"] = amount
        // Region and uid come from gameData, so they are only filled once enterGameSuccess has
        // parsed the role data.
        orderParams["region"] = SDKData.getInstance().gameData.serverId
        orderParams["uid"] = SDKData.getInstance().gameData.roleId
        // Each order is always for a single unit of the product.
        orderParams["goods_num"] = 1
        orderParams["goods_id"] = productId
        orderParams["goods_title"] = productName
        orderParams["goods_extra"] = productDesc
        orderParams["client_type"] = SDKInfo.clientType
        orderParams["device"] = SDKInfo.deviceId()
        orderParams["note"] = expend
        orderParams["delivery_url"] = notifyUrl
        orderParams["price_tier"] = priceTier
        var data: MutableMap<String?, Any?> = HashMap()
        data["who"] = whoParams
        data["order"] = orderParams
        // Extra channel data is sent as a single JSON string and only when the caller supplied it.
        if (special != null) {
            data["special_info"] = GsonUtils.toString(special)
        }
        // The sign covers only the order map; who and special_info are not inputs to it.
        val sign = Tools.sign(data["order"] as Map<String, Any?>?, SDKInfo.envInfo.appKey)
        data["sign"] = sign
        ProgressViewUtils.show(SDKConfig.instance.activity)
        MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_PAY_CHANNEL_CREATE_ORDER)
        OkhttpHelper.post(
            H.base + "combo/cashier/cashier/createOrder",
            data,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<CreateOrderEntity>() {
                // The progress view is hidden first, so it goes away even when the response body
                // is null.
                override fun onUiSuccess(resp: CreateOrderEntity?) {
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                    if (null == resp) {
                        createOrderIdCallback.onFailure(
                            -109,
                            "create order failed,the data is null!"
                        )
                        return
                    }
                    createOrderIdCallback.onSuccess(
                        resp.orderNo,
                        resp.amount.toInt(),
                        resp.foreignSerial,
                        resp.encodeOrder
                    )
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Server codes 122 and 135 show the server message in a confirm dialog; other
                    // codes show a generic localized toast instead.
                    if (code == 122 || code == 135) {
                        val tipsDialog = EnsureTipsDialog(
                            SDKConfig.instance.activity,
                            msg,
                            PlatformTools.getString("tips_ok")
                        )
                        tipsDialog.setEnsureListener { tipsDialog.dismiss() }
                        tipsDialog.show()
                    } else {
                        ToastUtils.show(PlatformTools.getString("createOrder_failed"))
                    }
                    // The original code and message are kept only inside the text, for example
                    // "create order failed,code is 135 and the msg is ...".
                    createOrderIdCallback.onFailure(
                        -109,
                        "create order failed,code is $code and the msg is $msg"
                    )
                    ProgressViewUtils.hide(SDKConfig.instance.activity)
                }
            },
            false
        )
    }

    /**
     * 游戏即将进入回调，需要判断是否需要实名认证
     */
    fun startWillEnterGame(willEnterGameCallback: IWillEnterGameCallback) {
        // Sends the current session and role to the backend, which decides whether the player may
        // enter the game. The checks run in priority order: real-name, then guardian, else
        // success. A null body or any failure other than -108 still lets the player in through
        // onSuccess.
        var params: MutableMap<String, Any?> = HashMap()
        params["app_id"] = SDKInfo.envInfo.appId
        params["channel_id"] = SDKInfo.channelId
        params["open_id"] = SDKData.getInstance().userData?.openId
        params["combo_token"] = SDKData.getInstance().userData?.token
        var role: MutableMap<String?, Any?> = HashMap()
        role.put("region", SDKData.getInstance().gameData.serverId)
        role.put("uid", SDKData.getInstance().gameData.roleId)
        params["role"] = role
        OkhttpHelper.post(
            OkhttpHelper.resetSpecialOkHttpClientTimeout(5),
            H.base + "combo/granter/login/beforeVerify",
            params,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<BeforeVerifyEntity>() {
                override fun onUiSuccess(resp: BeforeVerifyEntity?) {
                    if (resp != null) {
                        // 优先判断是否需要实名认证
                        if (resp.isRealname) {
                            willEnterGameCallback.needRealName()
                            return
                        }
                        //判断是否需要监护人认证
                        if (resp.isGuardian) {
                            willEnterGameCallback.needGuardian()
                        } else {
                            // The heartbeat flag is recorded only on this clear-to-enter path, not
                            // when a real-name or guardian check is pending.
                            SDKData.getInstance().userData?.heartBeat = resp.isHeartbeat
                            willEnterGameCallback.onSuccess()
                        }
                    } else {
                        willEnterGameCallback.onSuccess()
                    }
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME_FAILED)
                    // Only -108 blocks entry, and the server message goes to needAntiIndulgence.
                    if (code == -108) {
                        willEnterGameCallback.needAntiIndulgence(msg)
                        return
                    }
                    willEnterGameCallback.onSuccess()
                }
            },
            false
        )
    }

    /**
     * Always posts, even when the caller is already on the main thread, so the block runs later
     * and not inline.
     */
    private fun runOnUiThread(callback: () -> Unit) {
        mainHandler.post(callback)
    }

    /**
     * Marks the game as initialized in BaseInfo, then calls onGameInit on each registered module
     * that implements IGameLifecycle; other modules are skipped.
     */
    fun gameInitSuccess() {
        BaseInfo.getInstance().gameInit()
        FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
        val comboModules = ModulesManager.comboModules()
        for (module in comboModules) {
            val gameLifecycle =
                if (module is IGameLifecycle) module else continue
            gameLifecycle.onGameInit()
        }
    }

    /**
     * The order matters here: resolveUserData must fill gameData before the red-point request and
     * onGameEnter read server and role ids from it. If params is null or not valid JSON, the
     * previous gameData values are used.
     */
    fun enterGameSuccess(params: String?) {
        resolveUserData(params)
        getRedPoint(SDKData.getInstance().gameData)
        val gameData =
            SDKData.getInstance().gameData
        val comboModules = ModulesManager.comboModules()
        for (module in comboModules) {
            val gameLifecycle =
                if (module is IGameLifecycle) module else continue
            gameLifecycle.onGameEnter(gameData.roleId, gameData.serverId)
        }
    }

    /**
     * Fetches the red-point list for the current role and forwards it to listeners as a JSON
     * string under "info_red_point". A failure is only logged, so callers never learn about it.
     */
    private fun getRedPoint(gameData: GameData) {
        val parameter = hashMapOf<String, Any>(
            "game_biz" to SDKInfo.gameBiz(),
            "player_level" to gameData.roleLevel.toIntSafely(),
            "region" to gameData.serverId,
            "uid" to gameData.roleId.toIntSafely()
        )

        OkhttpHelper.post(H.base + "combo/red_dot/list", parameter, PlatformTools.getPlatformHeader(),
            object : SimpleCallback<RedPointListEntity?>() {
                override fun onUiSuccess(resp: RedPointListEntity?) {
                    InvokeNotify.notify("info_red_point", GsonUtils.toString(resp))
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    ComboLog.w("get redpoint list failed! code: $code msg: $msg")
                }
            }, false)
    }

    /**
     * Calls onGameExit on each IGameLifecycle module; no session or game data is cleared here.
     */
    fun exitGameSuccess() {
        val comboModules = ModulesManager.comboModules()
        for (module in comboModules) {
            val gameLifecycle =
                if (module is IGameLifecycle) module else continue
            gameLifecycle.onGameExit()
        }
    }

    /**
     * The logout callback runs before the session is cleared, so it can still read userData and
     * gameData. After it, the UA dialog is hidden, the notice module is logged out, and both user
     * and game data are dropped.
     */
    fun logoutSuccess() {
        if (comboLogoutCallback != null) {
            comboLogoutCallback!!.onLogout()
        }
        ComboInternal.uaInternal()?.hide()
        ComboInternal.noticeInternal()?.logout()
        SDKData.getInstance().userData = null
        SDKData.getInstance().gameData.clear()
    }

    /**
     * Loads remote config from the CDN with a GET request. initSDKEnv runs on every outcome: after
     * a successful response it uses the new initData, and on a null body or failure it falls back
     * to whatever initData SDKData already holds. Notice URLs, picture switch and push alias type
     * are only applied on success.
     */
    fun loadConfigWhenSetEnvironment() {
        // The parameter map is built by getSortMap, and every value is turned into a string first.
        val map: MutableMap<String, Any> = com.torvinor.support.base.Tools.getSortMap(String::class.java)
        map["app_id"] = SDKInfo.envInfo.appId.toString()
        map["channel_id"] = SDKInfo.channelId.toString()
        map["client_type"] = SDKInfo.clientType.toString()
        OkhttpHelper.get(H.cdnBase + "combo/granter/api/getConfig",
            map,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<InitEntity?>() {
                override fun onUiSuccess(resp: InitEntity?) {
                    if (resp == null) {
                        initSDKEnv()
                        return
                    }
                    // initData is replaced before initSDKEnv runs, so the new protocol and
                    // analysis type settings take effect immediately.
                    SDKData.getInstance().initData = resp.toInitData()
                    initSDKEnv()

                    ComboInternal.noticeInternal()?.setUrls(resp.announceUrl)
                    ComboInternal.noticeInternal()?.setPicSwitch(resp.isEnableAnnouncePicPopup.toString())
                    ComboInternal.pushInternal()?.setAliasType(resp.pushAliasType.toString())
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    LogUtils.e("getConfig failed:$code msg:$msg")
                    initSDKEnv()
                }

                // Applies the protocol flag to the UA module (if one exists) and the analysis open
                // type from the current initData.
                fun initSDKEnv() {
                    ComboInternal.uaInternal()?.setEnable(SDKData.getInstance().initData.protocol)
                    AnalysisSDK.getInstance()
                        .openType = SDKData.getInstance().initData.analysisType
                }
            })
    }

    /**
     * 获取价格档位列表
     * @param currency 货币类型
     * @param callback 成功失败回调
     */
    fun fetchPriceTier(currency: String?, callback: IFetchPriceTierCallback) {
        // An empty currency defaults to CNY only outside the overseas environment. Overseas, the
        // given value (possibly null or empty) is sent unchanged.
        val tempCurrency = if (!H.isOversea && TextUtils.isEmpty(currency)) "CNY" else currency
        MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE)
        val params: MutableMap<String, Any?> = HashMap()
        params["currency"] = tempCurrency
        OkhttpHelper.post(
            H.base + "mdk/shopwindow/shopwindow/listPriceTier",
            params,
            PlatformTools.getPlatformHeader(),
            object : SimpleCallback<Any>() {
                // The raw parsed response goes to the caller untouched; no tier matching is done
                // here, unlike fetchProductList.
                override fun onUiSuccess(result: Any?) {
                    callback.onSuccess(result)
                    MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_SUCCESS)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    callback.onFailed(
                        -117,
                        RuntimeException(msg)
                    )
                    MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_FAILED)
                }
            },
            false
        )
    }

    /**
     * 通过价格档位获取商品列表
     * @param data 以 JSON 数组的形式给出 product_id 和 price_tier
     * @param callback 回调
     */
    fun fetchProductList(
        currency: String?,
        data: String?,
        callback: IFetchProductListCallback
    ) {
        // Matches each requested product to its price tier. Entries whose tier is not found are
        // dropped without an error, and onFailed is called only when nothing matched. For example,
        // data [{"product_id":"gem60","price_tier":"T1"}] with tier T1 priced "600" and symbol "$"
        // gives one product with showPrice "$6.00".
        try {
            //返回的产品列表
            val productList: MutableList<HashMap<String, Any?>> = ArrayList()
            // JSONArray throws on null or malformed input, which lands in the catch below and is
            // reported as -118.
            val productIdList = JSONArray(data)
            var curCurrency = currency
            // Unlike fetchPriceTier, this falls back to CNY whenever currency is empty, whatever
            // the environment.
            if (TextUtils.isEmpty(currency)) {
                curCurrency = "CNY"
            }
            if (productIdList.length() == 0) {
                callback.onFailed(
                    -118,
                    RuntimeException("getProductList failed: param data is empty")
                )
                return
            }
            MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE)
            val params: MutableMap<String, Any?> = HashMap()
            params["currency"] = curCurrency
            OkhttpHelper.post(
                H.base + "mdk/shopwindow/shopwindow/listPriceTier",
                params, PlatformTools.getPlatformHeader(),
                object : SimpleCallback<PriceTierListEntity?>() {
                    override fun onUiSuccess(resp: PriceTierListEntity?) {
                        //根据价格档位获取信息
                        if (null == resp) {
                            callback.onFailed(
                                -118,
                                RuntimeException("getProductList failed: api error")
                            )
                            MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_FAILED)
                            return
                        }
                        var productIdObj: JSONObject?
                        var curProductId: String?
                        var curPriceTier: String?
                        var priceTierEntity: PriceTierTEntity?
                        var priceTierId: String?
                        var tPrice: List<PriceTierEntity?>?
                        var tPriceEntity: PriceTierEntity?
                        for (i in 0 until productIdList.length()) {
                            // optJSONObject returns null for array items that are not objects, so
                            // those items are skipped.
                            productIdObj = productIdList.optJSONObject(i)
                            if (null == productIdObj) {
                                continue
                            }
                            // optString yields an empty string for a missing key, which the
                            // emptiness check below treats as unusable.
                            curProductId = productIdObj.optString("product_id")
                            curPriceTier = productIdObj.optString("price_tier")
                            if (TextUtils.isEmpty(curProductId) || TextUtils.isEmpty(curPriceTier)) {
                                continue
                            }
                            for (j in resp.tiers.indices) {
                                priceTierEntity = resp.tiers[j]
                                if (null == priceTierEntity) {
                                    continue
                                }
                                priceTierId = priceTierEntity.tierId
                                tPrice = priceTierEntity.gettPrice()
                                if (TextUtils.isEmpty(priceTierId)
                                    || tPrice == null || tPrice.isEmpty()
                                ) {
                                    continue
                                }
                                // Only the first price entry of a tier is read; any later entries
                                // in tPrice are ignored.
                                tPriceEntity = tPrice[0]
                                if (null == tPriceEntity) {
                                    continue
                                }
                                val tPriceValue = tPriceEntity.price
                                val symbol = tPriceEntity.symbol
                                // A tier with the right id but an empty price does not match, so
                                // the scan moves on to later tiers with the same id.
                                if (!TextUtils.isEmpty(tPriceValue) && TextUtils.equals(
                                        priceTierId,
                                        curPriceTier
                                    )
                                ) {
                                    val product = HashMap<String, Any?>()
                                    product["priceTier"] = curPriceTier
                                    product["productIdentifier"] = curProductId
                                    product["price"] = tPriceValue
                                    // Prices are stored in hundredths: a price of "1999" with
                                    // symbol "¥" becomes "¥19.99". format uses the default locale,
                                    // so the decimal separator can vary.
                                    product["showPrice"] =
                                        symbol + String.format("%.2f", tPriceValue.toDouble() / 100.0)
                                    product["currencySymbol"] = symbol
                                    product["countryCode"] = tPriceEntity.country
                                    // 档位给出货币时沿用到后续商品
                                    val tierCurrency = tPriceEntity.currency
                                    if (!TextUtils.isEmpty(tierCurrency)) {
                                        curCurrency = tierCurrency
                                    }
                                    product["currencyCode"] = curCurrency

                                    productList.add(product)
                                    // Stops at the first matching tier, so each requested product
                                    // appears at most once in the result.
                                    break
                                }
                            }
                        }
                        if (productList.isEmpty()) {
                            callback.onFailed(
                                -118,
                                RuntimeException("getProductList failed: not find available price_tier")
                            )
                            MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_FAILED)
                        } else {
                            callback.onSuccess(productList)
                            MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_SUCCESS)
                        }
                    }

                    override fun onUiFailure(code: Int, msg: String?) {
                        callback.onFailed(
                            -118,
                            RuntimeException("getProductList failed: api error")
                        )

                        MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_FAILED)
                    }
                }, false
            )
        } catch (e: Exception) {
            callback.onFailed(
                -118,
                RuntimeException("getProductList failed: param productId_list does not exists")
            )
            MDKTracker.tracePay(PayEvent.TYPE_NONE, PayEvent.STAGE_FETCH_PRICE_FAILED)
            ComboLog.w("getProductList failed: param productId_list does not exists", e)
        }
    }

    /**
     * Parses the enter-game JSON into gameData. The five known role keys fill their own fields and
     * are removed from the map, and all remaining keys are copied into extData. Null or invalid
     * JSON leaves gameData as it was.
     */
    fun resolveUserData(params: String?) {
        if (params == null) return
        val obj = try { JSONObject(params) } catch (e: JSONException) { return }
        val map = jsonToMap(obj)
        val gameData: GameData =
            SDKData.getInstance().gameData
        var value = map["server_id"]
        // A key that is absent leaves the old field value in place, so a partial update keeps the
        // earlier server or role data.
        if (value != null) {
            gameData.serverId = value.toString()
            map.remove("server_id")
        }
        value = map["server_name"]
        if (value != null) {
            gameData.serverName = value.toString()
            map.remove("server_name")
        }
        value = map["role_id"]
        if (value != null) {
            gameData.roleId = value.toString()
            map.remove("role_id")
        }
        value = map["role_name"]
        if (value != null) {
            gameData.roleName = value.toString()
            map.remove("role_name")
        }
        value = map["role_level"]
        if (value != null) {
            gameData.roleLevel = value.toString()
            map.remove("role_level")
        }
        for (key in map.keys) {
            // The cast holds because jsonToMap stores every value as the String returned by
            // getString.
            gameData.extData[key] = map[key] as String
        }
        // account_id is not removed above, so it also ends up in extData. When it is missing,
        // accountId is set to an empty string.
        SDKInfo.callerInfo.accountId = (map["account_id"] as String?).orEmpty()
    }

    @Throws(JSONException::class)
    private fun jsonToMap(jsonObject: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val keys: Iterator<*> = jsonObject.keys()
        var key: String
        var value: String
        while (keys.hasNext()) {
            key = keys.next() as String
            value = jsonObject.getString(key)
            map[key] = value
        }
        return map
    }

    interface IComboLogoutCallback {
        fun onLogout()
    }

    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: LoginVerifyEntity)
        fun onFailed(
            code: Int,
            message: String
        )
    }

    /**
     * Adds onCanceled, which comboLoginVerify calls when the user refuses the agreement dialog.
     */
    interface IComboLoginCallback: IComboLoginVerifyCallback {
        fun onCanceled()
    }

    /**
     * On the created-order path the four values are the server's order number, amount, foreign
     * serial and encoded order; on the skip path they are the caller's own values in that order.
     */
    interface ICreateOrderIdCallback {
        fun onSuccess(
            realOrderId: String?, realAmount: Int?,
            foreignSerial: String?, encodeOrder: String?
        )

        fun onFailure(code: Int, message: String)
    }

    /**
     * Exactly one of these methods is called per startWillEnterGame request.
     */
    interface IWillEnterGameCallback {
        fun onSuccess()
        fun needRealName()
        fun needGuardian()
        fun needAntiIndulgence(msg: String?)
    }

    /**
     * onSuccess receives the untyped parsed response; onFailed always gets code -117 with the
     * server message wrapped in a RuntimeException.
     */
    interface IFetchPriceTierCallback {
        fun onSuccess(result: Any?)
        fun onFailed(code: Int, e: Exception?)
    }

    interface IFetchProductListCallback {
        /**
         * The list holds one map per matched product, with keys priceTier, productIdentifier,
         * price, showPrice, currencySymbol, countryCode and currencyCode.
         */
        fun onSuccess(result: List<Any>)

        /**
         * 获取商品信息失败
         *
         * @param code 错误码
         * @param e 异常原因
         */
        fun onFailed(code: Int, e: Exception)
    }
}
