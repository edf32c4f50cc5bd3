/*
 * Manages a single APM instance built from a Builder of plugins and config. The companion init
 * builds it once, then runs setup in a fixed order: utilities and Params, then each plugin's setUp
 * and init, then start, then the startup trace. Plugins share one ReportEventDispatch. Global user
 * fields live in the companion, and getPlugin finds a plugin by type.
 */
package com.landaren.astrolabe.core

import android.app.Application
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ReportEventDispatch
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.core.startup.StartUpTrace
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.isMainProcess

/**
 * apm 入口 全局只能初始化一次
 * start 上报
 * stop 结束上报
 * destroy 销毁插件
 */


class Astrolabe private constructor(
    private val plugins: Set<BasePlugin>,
    val params: ConfigParams,
    var mode: Mode
) {

    /**
     * One dispatcher handed to every plugin in setUp.
     */
    private val dispatch = ReportEventDispatch()

    init {
        // Any non-release mode turns logging on. RELEASE leaves it as it was.
        if (mode != Mode.RELEASE) {
            log.enable = true
        }
    }

    private fun traceStartUp(app: Application) {
        // Startup tracing runs only in the main process.
        if (app.isMainProcess()) {
            StartUpTrace.traceStartUp()
        }
    }

    /**
     * Runs before the plugins are set up, so Device, BaseUtils and Params are initialised before
     * any plugin's setUp.
     */
    private fun utilsInit(app: Application) {
        Device.init(app)
        BaseUtils.init(app)
        Params.init(app, params)
    }

    private fun init(app: Application) {
        // Each plugin gets setUp immediately followed by init, in set iteration order.
        plugins.forEach {
            it.setUp(app, dispatch)
            it.init()
        }
    }

    private fun start() {
        plugins.forEach {
            it.start()
        }
    }

    private fun stop() {
        plugins.forEach {
            it.stop()
        }
    }

    private fun destroy() {
        plugins.forEach {
            it.destroy()
        }
    }

    fun <T : BasePlugin> getPlugin(clz: Class<T>): T? {
       // Returns the first plugin assignable to clz, so a superclass query can match a subclass
       // plugin.
       return  plugins.find { clz.isInstance(it) }?.let { it as T }
    }

    companion object {

        /**
         * Global, mutable identity fields that start empty.
         */
        var userDeviceId = ""

        var userId = ""

        var region = ""

        var channel = ""

        internal var sdkVersion = "1.2.0.1"

        @Volatile
        private var instance: Astrolabe? = null

        /**
         * Any later call returns without effect, even with a different builder.
         */
        fun init(app: Application, builder: Builder) {
            if (instance != null) {
                return
            }
            instance = builder.build()
            // The order matters: utilities, plugin setup, start, then startup trace.
            instance!!.apply {
                utilsInit(app)
                init(app)
                start()
                traceStartUp(app)
            }
        }

        /**
         * Null until init has run.
         */
        fun getAPM(): Astrolabe? {
            return instance
        }

        fun isInit(): Boolean {
            return instance != null
        }

    }

    class Builder(val params: ConfigParams) {

        /**
         * Defaults to RELEASE, so logging stays off unless mode is changed.
         */
        private var mode = Mode.RELEASE

        /**
         * A set, so adding an equal plugin twice registers it once.
         */
        private val plugins = mutableSetOf<BasePlugin>()

        fun mode(mode: Mode) {
            this.mode = mode
        }

        fun addPlugin(plugin: BasePlugin) {
            plugins.add(plugin)
        }

        fun build() =
            Astrolabe(plugins = plugins, params = params, mode = mode)

    }

    /**
     * Passed to Params.init during setup. appId, appSecret and compileType have no defaults.
     */
    class ConfigParams(
        val appId: String,
        val appSecret: String,
        val appVersion: String = "",
        val compileType: CompileType,
        val area: AREA = AREA.CN,
        val symbolId: String = "",
    )

    /**
     * The value field holds the lowercase string form of each constant.
     */
    enum class CompileType(val value: String) {
        DEBUG("debug"),
        RELEASE("release")
    }

    enum class AREA(val value: String) {
        CN("cn"),
        OS("os")
    }
}
