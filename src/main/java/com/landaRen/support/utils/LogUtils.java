/*
 * Sends lines to logcat under one tag, each level guarded by its own public switch, which is read
 * on every call so a change applies to the next line at once; wtf ignores the switches.
 */
package com.landaRen.support.utils;

import android.util.Log;

/**
 * Logcat output of the common library. Each level has its own switch; ComboLog switches them on
 * when the log-control provider asks for it. Verbose and debug start off, the rest on.
 */
public class LogUtils {

    private static final String TAG = "TorviNorSupport";

    /**
     * Plain public fields, so any code may flip them; e.g. setting allowD to true makes d() print
     * from then on.
     */
    public static boolean allowV = false;
    public static boolean allowD = false;
    public static boolean allowI = true;
    public static boolean allowW = true;
    public static boolean allowE = true;

    private LogUtils() {
    }

    public static void d(String msg) {
        if (allowD) {
            // String.valueOf turns a null message into the text "null"; the same holds in every
            // method here.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable e) {
        if (allowD) {
            Log.d(TAG, String.valueOf(msg), e);
        }
    }

    public static void i(String msg) {
        if (allowI) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (allowW) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void w(Throwable e) {
        if (allowW) {
            // Without a message, only the throwable and its stack trace are logged.
            Log.w(TAG, e);
        }
    }

    public static void w(String msg, Throwable e) {
        if (allowW) {
            Log.w(TAG, String.valueOf(msg), e);
        }
    }

    public static void e(String msg) {
        if (allowE) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable e) {
        if (allowE) {
            Log.e(TAG, String.valueOf(msg), e);
        }
    }

    /**
     * Failures that should never happen; logged whatever the switches say.
     */
    public static void wtf(String msg, Throwable e) {
        Log.wtf(TAG, String.valueOf(msg), e);
    }
}
