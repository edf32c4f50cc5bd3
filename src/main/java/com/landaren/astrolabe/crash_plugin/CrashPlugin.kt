/*
 * Sets up xcrash from a CrashConfig, collects the caller's key-value data and sends crash logs for
 * upload. init checks the context, initialises CrashTrackManager and configures xcrash with Java
 * and native callbacks. When reporting is enabled in the config, init also starts a check for
 * leftover logs. Each callback first stores the current activity path as PageHistory. crashHappen
 * then serialises the custom data and lets CrashHandler fill in the log file. If reporting is
 * still on, it submits a CrashUploadTask to the shared executor.
 */
package com.landaren.astrolabe.crash_plugin

import android.content.Context
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.logger.LoggerImpl
import com.landaren.astrolabe.crash_plugin.meta.CallerCustomData
import com.landaren.astrolabe.crash_plugin.task.CrashUploadTask
import com.landaren.astrolabe.crash_plugin.task.LocalDumpCheckTask
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import org.json.JSONObject
import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.XCrash

/**
 * 崩溃插件
 */
class CrashPlugin(private val config: CrashConfig) : BasePlugin() {

    /**
     * This is copied from the config in init and can be changed later through
     * enableReport(Boolean). crashHappen reads it at crash time, so the latest value decides
     * whether an upload is submitted.
     */
    private var enableReport: Boolean = false

    companion object {
        private const val TAG = "CrashPlugin"

        private const val PAGE_HISTORY = "PageHistory"
    }

    /**
     * Holds the caller's key-value pairs. Its map becomes the CustomData JSON written into each
     * crash log.
     */
    private var customData: CallerCustomData = CallerCustomData()

    override fun getID(): Int = 1001

    override fun getNAME(): String = TAG

    override fun getVERSION(): String = "1.2.0.1"

    override fun init() {
        log.i(TAG, "init CrashPlugin start")
        // Without a context nothing is set up: no crash tracking, no xcrash handlers and no
        // leftover-log check.
        if (null == context) {
            log.e(TAG, "init failed, context == null")
            return
        }

        CrashTrackManager.instance.init(context)
        this.enableReport = config.enableReport
        initXCrash(context!!, config)

        // This uses the value just copied from the config. Turning reporting on later with
        // enableReport does not start this check.
        if (enableReport) {
            //如果App启动后没有触发Crash事件，在这里检查是否有遗留的崩溃日志需要上报。防止丢失。
            LocalDumpCheckTask.startLocalDumpCheckTask(this, config.uploadDelay)
        }

        log.i(TAG, "init CrashPlugin finish")
    }

    override fun start() {
        // do nothing
    }

    override fun stop() {
        // do nothing
    }

    override fun destroy() {
        // do nothing
    }

    /**
     * 设置使用者自定义数据
     * @param key 自定义字段的key
     * @param value 自定义字段的值
     */
    fun setCustomData(key: String, value: String) {
        customData.setCustomKey(key, value)
    }

    /**
     * 获取使用者自定义数据
     */
    fun getCustomData(): Map<String, String> {
        return customData.getCustomKeys()
    }

    /**
     * 删除本地所有未上报的crash日志和anr日志
     */
    fun deleteUnsentReports() {
        // Clears the locally kept tombstones whether or not reporting is enabled.
        TombstoneManager.clearAllTombstones()
    }

    /**
     * 是否启用上报
     */
    fun enableReport(enable: Boolean) {
        enableReport = enable
    }

    /**
     * 初始化 XCrash，配置 crashInitParam 并添加 callback 响应坐
     */
    private fun initXCrash(context: Context, crashConfig: CrashConfig) {
        val crashInitParam = XCrash.InitParameters()
        if (crashConfig.enableJavaCrashHandler) {
            crashInitParam.enableJavaCrashHandler()
        } else {
            crashInitParam.disableJavaCrashHandler()
        }
        if (crashConfig.enableNativeCrashHandler) {
            crashInitParam.enableNativeCrashHandler()
        } else {
            crashInitParam.disableNativeCrashHandler()
        }
        // ANR capture is always turned off, whatever the config says. Only the Java and native
        // handlers are configurable.
        crashInitParam.disableAnrCrashHandler()
        crashInitParam.setAppVersion(Params.App.appVersionName)
        crashInitParam.setLogDir(crashConfig.crashDir)
        crashInitParam.setLogger(LoggerImpl(log))

        // JavaCrash异常回调
        crashInitParam.setJavaCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                // The page path is stored before crashHappen runs, so it ends up in this crash
                // log's CustomData field.
                setCustomData(PAGE_HISTORY, BaseUtils.getCurrentActivityPathInfo())
                crashHappen(CrashType.JAVA, logPath, emergency, crashConfig.crashCallBack)
            }
        })

        // NativeCrash异常回调
        crashInitParam.setNativeCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                setCustomData(PAGE_HISTORY, BaseUtils.getCurrentActivityPathInfo())
                crashHappen(CrashType.NATIVE, logPath, emergency, crashConfig.crashCallBack)
            }
        })

        // 关闭 maps 和网络信息的 dump
        crashInitParam.setNativeDumpMap(false)
        crashInitParam.setNativeDumpNetwork(false)
        crashInitParam.setJavaDumpNetworkInfo(false)

        // Only the -2 and -3 results are reported, under the keys shown. Any other result is not
        // acted on.
        when (XCrash.init(context, crashInitParam)) {
            -2 -> CrashTrackManager.instance.report("err_init_load_so_failed")
            // 初始化 NativeFile
            -3 -> CrashTrackManager.instance.report("err_init_native_init_failed")
        }
    }

    /**
     * 发生崩溃后的处理逻辑
     */
    private fun crashHappen(type: CrashType, logPath: String?, emergency: String?, crashCallback: CrashCallback?) {
        log.i(TAG, "crashHappen: type: ${type.name}, path: $logPath, emergency: $emergency")
        val crashHandler = CrashHandler()
        // org.json writes slashes as \/ in toString. The replace below turns them back, e.g.
        // "a\/b" becomes "a/b".
        val customDataString = JSONObject(getCustomData()).toString()

        crashHandler.crashHappen(logPath, customDataString.replace("\\/", "/")) {
            // This returns from the lambda only. CrashHandler has already filled in the log, so
            // only the upload is skipped.
            if (!enableReport) {
                log.i(TAG, "enableReport is false, skip crash upload")
                return@crashHappen
            }
            // 上传逻辑
            executor.submit(
                CrashUploadTask(this, logPath, emergency, type, crashCallback)
            )
        }
    }
}
