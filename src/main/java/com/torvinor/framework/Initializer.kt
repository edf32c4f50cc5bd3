/*
 * Brings up the SDK in a fixed order: reporting, logging, analytics, config, device fingerprint,
 * then each combo module's own init. It then installs invoke and callback interceptors that trace
 * every dispatch and its callback before passing them on. Finally it adds URL-changing
 * interceptors to the HTTP clients.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.http.ChangeUrlInterceptor
import com.torvinor.framework.http.OfficialChangeUrlInterceptor
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport
import com.torvinor.support.config.ConfigCenter
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.HttpUtilsKt
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.devicefingerprint.DeviceUniqueIdentifier
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager

object Initializer {
    /**
     * The log must be initialised before the analytics SDK, because ComboLog.init returns the
     * overseaInfo value that AnalysisSDK.init takes.
     */
    fun start(context: Application) {
        // 初始化kibana上报工具
        KibanaDataReport.getInstance().init(context)

        // 初始化log
        val overseaInfo = ComboLog.init(context, "TorviNor")

        // 初始化数据分析SDK
        AnalysisSDK.getInstance().init(context, overseaInfo)

        // 初始化配置中心
        ConfigCenter.init(context)

        // 设备指纹SDK
        DeviceUniqueIdentifier.init(context)

        // 初始化各个combo模块
        ModulesManager.comboModules().forEach {
            // Runs after the reporting, config and fingerprint setup above.
            it.init(context)
        }

        // 添加用于分发通道的拦截器
        ComboInternal.registerInvokeInterceptor { chain ->
            // 监控每一条分发
            val path = chain.invokePath
            // The trace is reported first, then process hands the same path on so the invoke
            // continues.
            SDKInternalTracer.reportInvoke(path.index, path.path(), path.params)
            chain.process(path)
        }
        ComboInternal.registerCallbackInterceptor {
            val map = hashMapOf<String, Any?>().apply {
                put("ret", it.returnCode)
                put("msg", it.returnMessage)
                // The map always holds an object for data; the original, possibly null, data is
                // still what goes to process below.
                put("data", it.data ?: Any())
            }
            // 监控每一条回调
            SDKInternalTracer.reportCallback(it.invokeIndex, it.invokeName, GsonUtils.toString(map))
            // All original callback values are passed on unchanged; the map only feeds the trace.
            it.process(it.invokeIndex, it.invokeName, it.returnCode, it.returnMessage, it.data)
        }

        // register http interceptor for change url
        val changeUrlInterceptor = ChangeUrlInterceptor()
        // The change-URL interceptor instance is shared by HttpUtils and the OkhttpHelper clients,
        // while the official one is added only to HttpUtilsKt.
        val officialChangeUrlInterceptor = OfficialChangeUrlInterceptor()

        HttpUtils.addInterceptor(changeUrlInterceptor)
        HttpUtilsKt.addInterceptor(officialChangeUrlInterceptor)
        OkhttpHelper.addOkHttpClientsInterceptor(changeUrlInterceptor)

    }
}
