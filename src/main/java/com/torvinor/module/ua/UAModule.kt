/*
 * Serves as the single entry point for showing and hiding the user agreement, and for producing
 * agreement page URLs. Enable, language, environment and show/hide requests are forwarded to the
 * shared UserAgreementHandler instance. URLs are built from UAContext values through UADomain.
 * Every show path first checks the skip flag: when it is set, the callback gets onSkip and nothing
 * is shown; otherwise the callback is registered with CallbackManager and then the handler is
 * asked to show. Dispatcher turns string-named bridge calls into these methods.
 */
package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.support.base.H
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
import org.json.JSONObject

object UAModule : IUAModuleInternal {
    /**
     * Stays false until setSkipFlag changes it; it is read by all three show paths and nowhere
     * else.
     */
    private var skipUA = false

    override fun init(context: Application) {
        // The hosts of the starting environment, until the game sets its own.
        UserAgreementHandler.getInstance().setEnv(H.getEnv())
    }

    /**
     * 设置跳过uat
     * @param skip true: 跳过 false: 不跳过
     * */
    override fun setSkipFlag(skip: Boolean) {
        skipUA = skip
    }

    /**
     * 设置模块状态
     * @param enable
     */
    override fun setEnable(enable: Boolean) {
        UserAgreementHandler.getInstance().setEnable(enable)
    }

    override fun setLanguage(lang: String) {
        UserAgreementHandler.getInstance().setLanguage(lang)
    }

    /**
     * 通过参数显示UA
     * @param params UA展示参数
     * @param callback UA展示回调
     */
    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        // The skip check comes before registration, so a skipped request leaves nothing registered
        // with CallbackManager.
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        // The callback is registered before the handler starts showing, so it is already known
        // when the handler reports a result.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.getInstance().showUserAgreementWithParams(params, callback)
    }


    override fun getCurrentUserAgreementUrl(): String {
        // An empty string form of the channel id becomes "0.0.0"; any other value is passed
        // through unchanged, for example "12" stays "12".
        val channel = UAContext.channelId.toString().let { channel ->
            if (channel.isEmpty()) {
                "0.0.0"
            } else {
                channel
            }
        }
        // Type 1 selects the user agreement template in UADomain. A null appId is sent as an empty
        // string.
        return UADomain.getAgreementUrl(
            1, UAContext.appId ?: "",
            UAContext.language, channel, UAContext.gameBiz
        )


    }
    /**
     * 显示UA
     * @param callback 调用回调
     * @param obj 扩展参数
     * @param test 测试参数
     */
    fun show(callback: IInvokeCallback, obj: Any?, test: String) {
        // Wraps the bridge callback so the request takes the same path as show(IUACallback),
        // including the skip check and registration.
        show(UAModuleShowCallback(callback))
    }


    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null or malformed params give an empty object, so the opt lookups below return
            // defaults instead of throwing.
            val paramsJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                "show_user_agreement" -> {
                    show(DefaultInvokeCallback(index, functionName), paramsJson.opt("obj"), paramsJson.optString("test"))
                }
                else -> {
                    // A negative index means the caller expects no reply, so unknown names are
                    // then dropped silently; otherwise they are answered with code -10.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(-10,"no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * No function name is matched here, so every call returns the -10 JSON naming this
         * dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return when (functionName) {
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: ${functionName} found in ${this@Dispatcher.javaClass.name}\"}"
                }
            }
        }
    }

    /**
     * 通过token显示UA
     * @param params UA展示参数，包含有token
     * @param callback UA展示回调
     */
    override fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        // Same skip-then-register order as show(callback); the token travels inside params.
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.getInstance().showWithToken(params, callback = callback)
    }


    /**
     * 显示UA
     * @param callback UA展示回调
     */
    override fun show(callback: IUAModule.IUACallback) {
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.getInstance().showUserAgreement(callback)
    }


    /**
     * 隐藏UA
     */
    override fun hide() {
        UserAgreementHandler.getInstance().hide()
    }

    /**
     * Type 2 selects the privacy template; the channel fallback matches the user agreement URL.
     */
    override fun getCurrentPrivacyAgreementUrl(): String {
        val channel = UAContext.channelId.toString().let { channel ->
            if (channel.isEmpty()) {
                "0.0.0"
            } else {
                channel
            }
        }
        return UADomain.getAgreementUrl(
            2, UAContext.appId ?: "",
            UAContext.language, channel, UAContext.gameBiz
        )
    }


    /**
     * Type 4 selects the minors template.
     */
    override fun getCurrentMinorsAgreementUrl(): String {
        val channel = UAContext.channelId.toString().let { channel ->
            if (channel.isEmpty()) {
                "0.0.0"
            } else {
                channel
            }
        }
        return UADomain.getAgreementUrl(
            4, UAContext.appId ?: "",
            UAContext.language, channel, UAContext.gameBiz
        )
    }

    /**
     * Type 5 selects the third-party privacy template.
     */
    override fun getCurrentThirdPartyAgreementUrl(): String {
        val channel = UAContext.channelId.toString().let { channel ->
            if (channel.isEmpty()) {
                "0.0.0"
            } else {
                channel
            }
        }
        return UADomain.getAgreementUrl(
            5, UAContext.appId ?: "",
            UAContext.language, channel, UAContext.gameBiz
        )
    }

    /**
     * The handler takes the environment as text, so 1 is passed as "1".
     */
    override fun setEnvironment(env: Int) {
        UserAgreementHandler.getInstance().setEnv(env.toString())
    }
}
