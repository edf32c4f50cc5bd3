/*
 * Fills the App holder once, from the package info and the config that Astrolabe.init passes, so
 * every report can read the app facts without a context. Until init runs, each field is an empty
 * string.
 */
package com.landaren.astrolabe.core.common

import android.app.Application
import android.os.Build
import com.landaren.astrolabe.core.Astrolabe
import java.util.UUID

/**
 * The app facts every report carries, set once by Astrolabe.init from its ConfigParams.
 */
object Params {

    fun init(app: Application, params: Astrolabe.ConfigParams) {
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        App.appId = params.appId
        // The game's version when it gave one (apm_config), else the app's own.
        App.appVersionName = params.appVersion.ifEmpty { info.versionName ?: "" }
        App.compileType = params.compileType.value
        App.area = params.area.value
        App.symbolId = params.symbolId
        // From API 28 longVersionCode also carries the major part; older devices only have the int
        // versionCode. For example, 42 is stored as "42".
        @Suppress("DEPRECATION")
        App.buildId = (if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()).toString()
    }

    /**
     * Plain vars that only init writes in the shown code; lifecycleId is fixed the first time App
     * is touched and keeps that value for the whole process.
     */
    object App {
        var appId = ""
        var appVersionName = ""
        var compileType = ""
        var area = ""
        var symbolId = ""

        /** The app's version code. */
        var buildId = ""

        /** One id per run of the process. */
        val lifecycleId: String = UUID.randomUUID().toString()
    }
}
