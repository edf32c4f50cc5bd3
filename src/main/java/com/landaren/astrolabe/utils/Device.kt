/*
 * Reads device facts for reports at the moment they are asked for. Build values come straight from
 * the platform; the rest need the Application stored by init. Reading deviceId, networkType,
 * deviceName or any App value before init throws, because app is lateinit.
 */
package com.landaren.astrolabe.utils

import android.app.Application
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.torvinor.support.base.utils.DeviceUtils
import java.util.UUID

/**
 * Device facts for the reports; the ones that change (network, free space) are read each time.
 */
object Device {
    private lateinit var app: Application

    fun init(app: Application) {
        this.app = app
    }

    val deviceId: String get() = DeviceUtils.getDeviceID(app)
    val deviceManufacturer: String get() = Build.MANUFACTURER
    val deviceBrand: String get() = Build.BRAND
    val deviceProduct: String get() = Build.PRODUCT
    val osVersion: String get() = Build.VERSION.RELEASE
    val apiLevel: Int get() = Build.VERSION.SDK_INT
    val networkType: String get() = DeviceUtils.getNetworkType(app)
    /**
     * Build.DISPLAY, the build's display id, stands in as the ROM name.
     */
    val romName: String get() = Build.DISPLAY
    val deviceName: String get() = DeviceUtils.getUserName(app)

    /**
     * All values here are read fresh on every access. Since reportId changes with each read, a
     * report should read it once and reuse it.
     */
    object App {
        val packageName: String get() = app.packageName

        /** A new id on every read. */
        val reportId: String get() = UUID.randomUUID().toString()

        /** Free bytes on the data partition. */
        val freeDiskSize: Long get() = StatFs(Environment.getDataDirectory().path).availableBytes

        /** Available memory in bytes. */
        val freeMemorySize: Long get() = DeviceUtils.getRamSpaceRemaining(app)
    }
}
