/*
 * Gives the combo modules one entry point. init configures the init-dispatch module, and the other
 * methods either return a module or register an interceptor by delegating to ComboInternal or
 * ModulesManager.
 */
package com.landaren.combo

import android.text.TextUtils

import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule

@Suppress("unused")
object MHYCombo {

    /**
     * An empty gameBiz passes only the environment, converted to text; otherwise the int
     * environment and gameBiz are set together. The language is set in both cases.
     */
    fun init(env: Int, gameBiz: String, lang: String) {
        val initDispatchModule = initDispatchModule()
        if (TextUtils.isEmpty(gameBiz)) {
            initDispatchModule.setEnvironmentForInit(env.toString())
        } else {
            initDispatchModule.setEnvironmentAndGameBizForInit(env, gameBiz)
        }
        initDispatchModule.setLanguageForInit(lang)
    }

    fun accountModule(): IChannelModule {
        return ComboInternal.accountChannelInternal()
    }

    /**
     * The cast throws ClassCastException if ComboInternal returns an object that is not an
     * IUAModule; noticeModule behaves the same way.
     */
    fun uaModule(): IUAModule {
        return ComboInternal.uaInternal() as IUAModule
    }

    /**
     * Looks up the module stored under the key download; the cast fails the same way if another
     * type is stored there.
     */
    fun downloadModule(): IDownloadModule {
        return ModulesManager.loadModule("download") as IDownloadModule
    }

    fun noticeModule(): INoticeModule {
        return ComboInternal.noticeInternal() as INoticeModule
    }

    /**
     * The result is nullable, so callers must check it before use.
     */
    fun shareModule(): IShareModule? {
        return ComboInternal.shareInternal()
    }

    fun info(): IInfoModule {
        return ComboInternal.info()
    }

    fun initDispatchModule(): IInitDispatchModule {
        return ComboInternal.initDispatchModule()
    }

    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        ComboInternal.registerInvokeInterceptor(interceptor)
    }

    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        ComboInternal.registerCallbackInterceptor(interceptor)
    }
}
