/*
 * Every method gets a private-mode SharedPreferences through prefs, which yields null for a null
 * context; the string methods may name their own file, while booleans and contaisKey always use
 * the shared default file.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers. The forms without a file name use one shared file of the SDK. A null
 * context reads as empty and writes nothing.
 */
public class PreferenceTools {

    private static final String DEFAULT_FILE = "combo_sdk_preferences";

    private PreferenceTools() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, DEFAULT_FILE, key, value);
    }

    public static void saveString(Context context, String file, String key, String value) {
        SharedPreferences sp = prefs(context, file);
        if (sp != null) {
            // apply updates memory at once and writes the file in the background, so a getString
            // right after already sees the value; a null value removes the key instead.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * The stored text, or "" when there is none.
     */
    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_FILE, key);
    }

    public static String getString(Context context, String file, String key) {
        SharedPreferences sp = prefs(context, file);
        if (sp == null) {
            return "";
        }
        String value = sp.getString(key, "");
        // The default is "", so a missing key, a removed one and a stored empty text all read the
        // same.
        return value == null ? "" : value;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * The stored flag, or false when there is none.
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        // Reading a key stored as a string throws ClassCastException; false also covers a missing
        // key, which contaisKey tells apart.
        return sp != null && sp.getBoolean(key, false);
    }

    public static boolean contaisKey(Context context, String key) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        return sp != null && sp.contains(key);
    }
}
