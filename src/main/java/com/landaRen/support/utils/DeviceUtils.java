package com.landaRen.support.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS = "combo_sdk_device";
    private static final String KEY_ID = "device_id";

    private DeviceUtils() {
    }

    /**
     * The Android id; where the system gives none, a random id made once and kept in the app's
     * preferences.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceID(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.w("android id unavailable", e);
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = sp.getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * The name the user gave the device, else its model.
     */
    public static String getUserName(Context context) {
        String name = null;
        if (context != null) {
            try {
                name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            } catch (Exception e) {
                LogUtils.w("device name unavailable", e);
            }
        }
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
