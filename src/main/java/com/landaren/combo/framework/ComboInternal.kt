/*
 * Routes named calls from the other side of the transfer bridge to module dispatchers and sends
 * their results back through two interceptor chains. In an asynchronous call, invoke runs the
 * invoke chain, whose last entry dispatches by module name. The dispatcher's callback then runs
 * the callback chain, whose last entry serialises the result and sends it over the bridge.
 * invokeReturn skips both chains and returns the dispatcher's string at once. Typed accessors
 * fetch loaded modules from ModulesManager by fixed keys.
 */
package com.landaren.combo.framework

import android.util.Log
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.base.InvokePath
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.interf.IWebViewModule
import org.json.JSONObject

/**
 * @Description：内部调用的工具类
 */
object ComboInternal {

    /**
     * The invoke chain holds only the terminal dispatcher from init at first. Registration inserts
     * new entries ahead of it, so it always stays last.
     */
    private val invokeInterceptors = ArrayList<IInvokeInterceptor>()
    internal val callbackInterceptors = ArrayList<ICallbackInterceptor>()

    init {
        // add term interceptor
        invokeInterceptors.add(object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {
                // invoke
                val invokePath = invocation.invokePath
                val dispatcher = ModulesManager.dispatchers()[invokePath.moduleName]
                // A missing module is only logged. The safe call below then skips dispatch, so no
                // reply ever comes for this index.
                if (dispatcher == null) {
                    Log.e("combo_invoke", "cannot found module:" + invokePath.moduleName)
                }
                dispatcher?.invoke(invokePath.methodName, invokePath.params, invokePath.index)
            }
        })

        callbackInterceptors.add(object : ICallbackInterceptor {
            // The reply nests content as a JSON string under "data", next to "index". Null data
            // becomes an empty object, so the key is still present. For index 3, code 0 and
            // message "ok" with no data, the payload is
            // {"index":3,"data":"{…\"ret\":0,\"msg\":\"ok\",\"data\":{}…}"}.
            override fun intercept(invokeResult: InvokeResult) {
                // callback
                val finalResult = JSONObject()
                val content = HashMap<String, Any>()
                content["ret"] = invokeResult.returnCode
                content["msg"] = invokeResult.returnMessage
                content["data"] = invokeResult.data ?: Any()
                finalResult.putOpt("index", invokeResult.invokeIndex)
                finalResult.putOpt("data", GsonUtils.toString(content))

                TransferBridgeFactory.loadITransferBridge()
                    .sendMessage("MiHoYoSDK", "OnGetInvokeResponse", finalResult.toString())
            }

        })

    }

    /**
     * 用于接收Unity的通知, 然后根据invokeName及params调用不同模块里的方法
     */
    fun invoke(invokeFuncName: String?, params: String?, index: Int) {
        if (invokeFuncName == null) {
            Log.e("combo_invoke", "invoke name == null")
            return
        }
        val invokePath = InvokePath.fromPath(invokeFuncName, params ?: "", index)

        Log.d("combo_invoke", "invoke: $invokeFuncName[$params] $index")

        // Entry 0 always exists, because init adds the terminal interceptor.
        val invocation = Invocation(invokePath, invokeInterceptors, 0)
        invokeInterceptors[0].intercept(invocation)
    }

    /**
     * 和Unity通信的一种新式接口， 做为invoke的补充， 主要用来立即获取返回值
     */
    fun invokeReturn(invokeFuncName: String?, params: String?): String? {
        // A null name is answered with an error reply here, whereas invoke only logs it.
        if (invokeFuncName == null) {
            Log.e("combo_invoke", "invoke name == null")
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $invokeFuncName found in combo.\"}"
        }
        val invokePath = InvokePath.fromPath(invokeFuncName, params)
        val dispatcher = ModulesManager.dispatchers()[invokePath.moduleName]
        if (dispatcher == null) {
            Log.e("combo_invoke", "cannot found module:" + invokePath.moduleName)
            return "{\"ret\":\"-10\",\"msg\":\"no such method: " + invokeFuncName + " found in combo." +
                    "cannot found module " + invokePath.moduleName + "\"}"
        }
        // No interceptor in either chain sees this call, and the dispatcher's string is returned
        // unchanged.
        return dispatcher.invokeReturn(invokePath.methodName, invokePath.params)
    }

    /**
     * This is a non-null cast, so it throws if nothing was loaded under "login". The same holds
     * for info and initDispatchModule.
     */
    fun accountChannelInternal(): IChannelModule {
        return ModulesManager.loadModule("login") as IChannelModule
    }

    /**
     * A nullable cast returns null when the module is absent, but it still throws if the loaded
     * module has another type.
     */
    fun uaInternal(): IUAModuleInternal? {
        return ModulesManager.loadModule("user_agreement") as IUAModuleInternal?
    }

    fun pushInternal(): IPushModuleInternal? {
        return ModulesManager.loadModule("push") as IPushModuleInternal?
    }

    fun noticeInternal(): INoticeInternal? {
        return ModulesManager.loadModule("notice") as INoticeInternal?
    }

    fun webViewInternal(): IWebViewModule? {
        return ModulesManager.loadModule("web") as IWebViewModule?
    }

    fun shareInternal(): IShareModule? {
        return ModulesManager.loadModule("share") as IShareModule?
    }
    
    fun info(): IInfoModule {
        return ModulesManager.loadModule("info") as IInfoModule
    }

    fun initDispatchModule(): IInitDispatchModule {
        return ModulesManager.loadModule("all") as IInitDispatchModule
    }

    /**
     * Inserting at size - 1 keeps the terminal entry last. Registering A and then B gives [A, B,
     * terminal].
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        invokeInterceptors.add(invokeInterceptors.size - 1, interceptor)
    }

    fun registerInvokeInterceptor(interceptor: (Invocation) -> Unit) {
        invokeInterceptors.add(invokeInterceptors.size - 1, object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {
                interceptor.invoke(invocation)
            }
        })
    }

    /**
     * The same placement applies here: each new interceptor goes just before the terminal sender.
     */
    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        callbackInterceptors.add(callbackInterceptors.size - 1, interceptor)
    }

    fun registerCallbackInterceptor(interceptor: (InvokeResult) -> Unit) {
        callbackInterceptors.add(callbackInterceptors.size - 1, object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                interceptor.invoke(invokeResult)
            }
        })
    }

}
