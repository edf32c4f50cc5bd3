/*
 * Reads device facts directly from Android APIs on every call. The exception is the device id,
 * which getDeviceID makes once and keeps in shared preferences. The memory figures each take a
 * fresh ActivityManager.MemoryInfo snapshot, and the CPU model is parsed from /proc/cpuinfo,
 * giving null wherever that file cannot be read.
 */
package com.torvinor.support.base.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import java.io.File
import java.util.UUID

/**
 * Device facts for request headers and reports.
 */
object DeviceUtils {

    /**
     * The /proc/cpuinfo field naming the processor.
     */
    const val CPU_NAME = "Hardware"

    /**
     * The preference file and key that hold the stored id; changing either makes getDeviceID build
     * the id again.
     */
    private const val PREFS = "combo_device"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * A UUID made once (from the Android id where there is one, else random) and kept in the
     * app's preferences, so it stays the same across starts.
     */
    @SuppressLint("HardwareIds")
    @Synchronized
    fun getDeviceID(context: Context): String {
        // getDeviceID is synchronized on DeviceUtils, so two concurrent first calls cannot both
        // make an id: the second call finds the one the first stored.
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Once an id is stored, it is returned here and the Android id is not read again.
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val id = if (androidId.isNullOrEmpty()) {
            UUID.randomUUID().toString()
        } else {
            // A name-based UUID, so the same Android id always gives the same UUID.
            UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        }
        // apply() writes to disk later but updates the in-memory preferences at once, which is
        // what the next call reads.
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    /**
     * The name the user gave the device, else its model.
     */
    fun getUserName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

    fun getDeviceModel(): String = Build.MODEL

    fun getDeviceVersion(): String = Build.VERSION.RELEASE

    /**
     * Total memory in bytes.
     */
    fun getTotalRamSpace(context: Context): Long = memoryInfo(context).totalMem

    /**
     * Available memory in bytes.
     */
    fun getRamSpaceRemaining(context: Context): Long = memoryInfo(context).availMem

    /**
     * "wifi", the mobile network's subtype (e.g. "LTE", else "mobile"), another connection's type
     * name, or "none" without a connection.
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return when {
            // A network that is active but not connected also counts as "none".
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            info.type == ConnectivityManager.TYPE_MOBILE -> info.subtypeName ?: "mobile"
            else -> info.typeName
        }
    }

    fun getScreenResolutionX(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenResolutionY(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getCpuCores(): Int = Runtime.getRuntime().availableProcessors()

    /**
     * The value of the first "/proc/cpuinfo" line starting with field, or null.
     */
    fun getCpuModel(field: String): String? = try {
        // For example, field "Hardware" and the line "Hardware\t: abc123" give "abc123"; any read
        // error gives null.
        File("/proc/cpuinfo").readLines()
            .firstOrNull { it.startsWith(field) }
            ?.substringAfter(':')?.trim()
    } catch (e: Exception) {
        null
    }

    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        // getMemoryInfo fills this object in place, so every call takes a new snapshot.
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }
}
