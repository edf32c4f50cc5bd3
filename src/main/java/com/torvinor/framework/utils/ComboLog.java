/*
 * Static logger that writes to Android Log with a tag built from the caller's class, method and
 * line. Output is gated per level by static flags, and each written message is copied to an
 * optional LogInterceptor. init sets the tag prefix and reads a control string from a content
 * provider. setDebugLog turns level flags on, mirrors them into LogUtils, and can raise debug and
 * verbose output to info. The flags are only ever switched on, never off, so repeated init calls
 * can add levels but not remove them.
 */
package com.torvinor.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.landaRen.support.utils.LogInterceptor;
import com.landaRen.support.utils.LogUtils;

/**
 * info
 * l:       v|d|i|w|e|    （包含对应字符即开启对应的log级别）
 *          all 开启全部级别
 * up       使所有log打印级别为i级别
 **/
public class ComboLog {

    /**
     * Null until logIntercept is called; while null, saveLog drops every copy.
     */
    private static LogInterceptor interceptor = null;

    private static final String PROVIDER_URI = "content://com.torvinor.framework.control/info/1";
    private static final String PROVIDER_COL = "combo_log";

    private static String tag = "TorviNor";
    /**
     * Verbose and debug start off, while info, warn, error and wtf start on, until init reads the
     * control string.
     */
    private static boolean allowV = false;
    private static boolean allowD = false;
    private static boolean allowI = true;
    private static boolean allowW = true;
    private static boolean allowE = true;
    /**
     * Never changed by setDebugLog, so wtf output stays on.
     */
    private static boolean allowWtf = true;
    private static boolean isLogUp = false; // log全部为i级别

    private ComboLog() {

    }

    /**
     * logIntercept
     *
     * @param interceptor interceptor
     */
    public static void logIntercept(LogInterceptor interceptor) {
        // Replaces any earlier interceptor; passing null stops the copies.
        ComboLog.interceptor = interceptor;
    }

    /**
     * init
     *
     * @param context application context
     * @param TorviNorLogTag client tag
     * @return whether verbose logging is enabled
     */
    public static boolean init(Context context, String TorviNorLogTag) {
        // Set before anything else, so the "init log" line and all later lines use the new prefix;
        // a null tag drops the prefix entirely.
        tag = TorviNorLogTag;
        ComboLog.i("init log");

        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(PROVIDER_URI);

        Cursor cursor = null;
        try {
            // A failing query is only logged as a warning. It leaves cursor null, which the next
            // check turns into false.
            cursor = resolver.query(uri, null, null, null, null);
        } catch (Exception e) {
            w("init client log Exception: " + e.toString());
        }

        // No provider or no rows means the default levels stay and false is returned; the cursor
        // is closed on both paths.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        String logControlInfo = "";
        try {
            // Only the first row's combo_log column is read.
            if (cursor.moveToNext()) {
                logControlInfo = cursor.getString(cursor.getColumnIndex(PROVIDER_COL));
            }
        } finally {
            cursor.close();
        }
        ComboLog.i("client logcontrol info: " + logControlInfo);

        // An empty or null control value also returns false without changing any flag.
        if (TextUtils.isEmpty(logControlInfo)) {
            return false;
        }

        return setDebugLog(logControlInfo);
    }

    /**
     * Each level is switched on if its letter appears anywhere in the string. For example,
     * "d|w|up" turns on debug and warn plus the info raise, and returns false because verbose
     * stays off. The return value is allowV, whatever else was set.
     */
    private static boolean setDebugLog(String logControlInfo) {
        // "all" turns on all five levels and the info raise at once; wtf has no counterpart in
        // LogUtils.
        if (logControlInfo.contains("all")) {
            allowV = true;
            LogUtils.allowV = true;

            allowD = true;
            LogUtils.allowD = true;

            allowI = true;
            LogUtils.allowI = true;

            allowW = true;
            LogUtils.allowW = true;

            allowE = true;
            LogUtils.allowE = true;

            isLogUp = true;
        } else {
            if (logControlInfo.contains("v")) {
                allowV = true;
                LogUtils.allowV = true;
            }
            if (logControlInfo.contains("d")) {
                allowD = true;
                LogUtils.allowD = true;
            }
            if (logControlInfo.contains("i")) {
                allowI = true;
                LogUtils.allowI = true;
            }
            if (logControlInfo.contains("w")) {
                allowW = true;
                LogUtils.allowW = true;
            }
            if (logControlInfo.contains("e")) {
                allowE = true;
                LogUtils.allowE = true;
            }
        }

        // Checked outside the branch, so "up" can be combined with single letters.
        if (logControlInfo.contains("up")) {
            isLogUp = true;
        }

        return allowV;
    }

    private static String generateTag() {
        // On Android, frame 0 is the VM stack call, followed by getStackTrace, generateTag and the
        // public log method, so index 4 is the code that called ComboLog. Calling generateTag from
        // any other depth would name the wrong frame.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = ste.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);

        String simpleCallerMethodName = String.format("%s.%s(L:%d)", callerClazzName, ste.getMethodName(), ste.getLineNumber());

        // 如果未设置TAG，则返回统一格式的TAG
        return (null == tag ? simpleCallerMethodName : tag + " " + simpleCallerMethodName);
    }

    public static void d(String str) {
        if (allowD) {
            String loggerTag = generateTag();
            // With the info raise on, debug output is written and copied at INFO priority instead
            // of DEBUG.
            if (isLogUp) {
                Log.i(loggerTag, str);
                saveLog(Log.INFO, loggerTag, str, null);
            } else {
                Log.d(loggerTag, str);
                saveLog(Log.DEBUG, loggerTag, str, null);
            }
        }
    }

    public static void d(String str, Throwable e) {
        if (allowD) {
            String loggerTag = generateTag();
            if (isLogUp) {
                Log.i(loggerTag, str, e);
                saveLog(Log.INFO, loggerTag, str, e);
            } else {
                Log.d(loggerTag, str, e);
                saveLog(Log.DEBUG, loggerTag, str, e);
            }
        }
    }

    public static void e(String str) {
        if (allowE) {
            String loggerTag = generateTag();
            Log.e(loggerTag, str);
            saveLog(Log.ERROR, loggerTag, str, null);
        }
    }

    public static void e(String str, Throwable e) {
        if (allowE) {
            String loggerTag = generateTag();
            Log.e(loggerTag, str, e);
            saveLog(Log.ERROR, loggerTag, str, e);
        }
    }

    public static void i(String str) {
        if (allowI) {
            String loggerTag = generateTag();
            Log.i(loggerTag, str);
            saveLog(Log.INFO, loggerTag, str, null);
        }
    }

    public static void i(String str, Throwable e) {
        if (allowI) {
            String loggerTag = generateTag();
            Log.i(loggerTag, str, e);
            saveLog(Log.INFO, loggerTag, str, e);
        }
    }

    public static void v(String str) {
        if (allowV) {
            String loggerTag = generateTag();
            if (isLogUp) {
                Log.i(loggerTag, str);
                saveLog(Log.INFO, loggerTag, str, null);
            } else {
                Log.v(loggerTag, str);
                saveLog(Log.VERBOSE, loggerTag, str, null);
            }
        }
    }

    public static void v(String str, Throwable e) {
        if (allowV) {
            String loggerTag = generateTag();
            if (isLogUp) {
                Log.i(loggerTag, str, e);
                saveLog(Log.INFO, loggerTag, str, e);
            } else {
                Log.v(loggerTag, str, e);
                saveLog(Log.VERBOSE, loggerTag, str, e);
            }
        }
    }

    public static void w(String str) {
        if (allowW) {
            String loggerTag = generateTag();
            Log.w(loggerTag, str);
            saveLog(Log.WARN, loggerTag, str, null);
        }
    }

    public static void w(String str, Throwable e) {
        if (allowW) {
            String loggerTag = generateTag();
            Log.w(loggerTag, str, e);
            saveLog(Log.WARN, loggerTag, str, e);
        }
    }

    public static void w(Throwable e) {
        if (allowW) {
            String loggerTag = generateTag();
            Log.w(loggerTag, e);
            // With no message, the copy holds an empty string plus the stack trace.
            saveLog(Log.WARN, loggerTag, "", e);
        }
    }

    public static void wtf(String str) {
        if (allowWtf) {
            String loggerTag = generateTag();
            Log.wtf(loggerTag, str);
            // The copy is saved with WARN priority, not a separate wtf priority.
            saveLog(Log.WARN, loggerTag, str, null);
        }
    }

    public static void wtf(String str, Throwable e) {
        if (allowWtf) {
            String loggerTag = generateTag();
            Log.wtf(loggerTag, str, e);
            saveLog(Log.WARN, loggerTag, str, e);
        }
    }

    private static void saveLog(int priority, String tag, String msg, Throwable throwable) {
        // Read into a local once, so the null check and the deliver call use the same interceptor.
        LogInterceptor interceptor = ComboLog.interceptor;
        if (interceptor == null) {
            return;
        }

        // Log.getStackTraceString returns an empty string for a null throwable, so plain messages
        // still get a trailing newline.
        String expandMsg = msg + "\n" + Log.getStackTraceString(throwable);
        interceptor.logDeliver(System.currentTimeMillis(), priority, tag, expandMsg);
    }
}
