/*
 * Makes a device fingerprint once and reuses it. init takes it from memory, else from the app's
 * preferences, else creates it and stores it; creation hashes the Android id and several Build
 * values with MD5. The field is volatile so that obtain on another thread sees what init set.
 */
package com.landaren.combo.devicefingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

/**
 * Device fingerprint: an MD5 hex of the Android id (a random UUID where it is unavailable) and
 * build values, made once and kept in the app's preferences so it stays the same across starts.
 * obtain() returns "" before init.
 */
object DeviceUniqueIdentifier {
    private const val PREFS = "device_fingerprint"
    private const val KEY_FP = "device_fp"

    @Volatile
    private var fingerprint: String = ""

    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        // A second init returns at once, so the preferences are read at most once per process.
        if (fingerprint.isNotEmpty()) {
            return
        }
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY_FP, null)
        if (!stored.isNullOrEmpty()) {
            fingerprint = stored
            return
        }
        val created = create(context)
        // apply writes in the background, while the in-memory value is usable at once.
        prefs.edit().putString(KEY_FP, created).apply()
        fingerprint = created
    }

    @JvmStatic
    fun obtain(): String = fingerprint

    @SuppressLint("HardwareIds")
    private fun create(context: Context): String {
        // A null, failing or empty Android id falls back to a random UUID. In that case the
        // fingerprint changes whenever the preferences are cleared.
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }.ifEmpty { UUID.randomUUID().toString() }
        // Values are joined with "|" in this fixed order. Changing the list or the order changes
        // every newly made fingerprint, but stored ones stay as they are.
        val source = listOf(androidId, Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DEVICE,
            Build.HARDWARE, Build.FINGERPRINT).joinToString("|")
        val digest = MessageDigest.getInstance("MD5").digest(source.toByteArray(Charsets.UTF_8))
        // "and 0xff" turns a signed byte into 0..255, so a byte of -1 prints "ff" rather than
        // "ffffffff". The 16 digest bytes give 32 lowercase hex digits.
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
