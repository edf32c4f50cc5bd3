// Stand-in for xCrash's xcrash.XCrash (xcrash-android-lib, an AAR with native parts, not served as a jar). Only the
// Java crash capture is rebuilt: init installs a default uncaught-exception handler that writes a tombstone file
// (header and stack trace) into the log directory, calls the Java callback, then hands the exception on to the
// handler that was there before (the stand-in does not end the process itself). Native and ANR capture are not
// rebuilt: with the native handler enabled, init answers -2, as xCrash does when its native library fails to load.
package xcrash;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class XCrash {
    private static final String TAG = "xcrash";
    private static boolean initialized;
    static String logDir;
    private static ILogger logger;

    private XCrash() {
    }

    /** 0 on success, -1 without a context, -2 when the native handler is asked for (its library never loads). */
    public static synchronized int init(Context ctx, InitParameters params) {
        if (initialized) return 0;
        if (ctx == null) return -1;
        initialized = true;
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        logDir = params.logDir == null || params.logDir.isEmpty()
                ? new File(app.getFilesDir(), "tombstones").getPath() : params.logDir;
        // Unlike xCrash, which keeps its own logcat logger when none is set, a null logger here
        // silences every message, failures included.
        logger = params.logger;
        if (params.enableJavaHandler) {
            // The package name is passed as the process name here, where xCrash looks up the
            // running process's own name; the two differ in a secondary process.
            Thread.setDefaultUncaughtExceptionHandler(new JavaCrashHandler(app.getPackageName(), params,
                    Thread.getDefaultUncaughtExceptionHandler()));
            if (logger != null) logger.i(TAG, "java crash handler installed, tombstones in " + logDir);
        }
        return params.enableNativeHandler ? -2 : 0;
    }

    public static class InitParameters {
        boolean enableJavaHandler = true;
        boolean enableNativeHandler = true;
        String appVersion = "";
        String logDir;
        ILogger logger;
        ICrashCallback javaCallback;

        public InitParameters enableJavaCrashHandler() {
            enableJavaHandler = true;
            return this;
        }

        public InitParameters disableJavaCrashHandler() {
            enableJavaHandler = false;
            return this;
        }

        public InitParameters enableNativeCrashHandler() {
            enableNativeHandler = true;
            return this;
        }

        public InitParameters disableNativeCrashHandler() {
            enableNativeHandler = false;
            return this;
        }

        /** ANR capture is not rebuilt; it stays off. */
        public InitParameters disableAnrCrashHandler() {
            return this;
        }

        public InitParameters setAppVersion(String appVersion) {
            // An unset version stays empty here, while xCrash fills in the app's version name at
            // init.
            this.appVersion = appVersion == null ? "" : appVersion;
            return this;
        }

        /** Empty or null: the app's files/tombstones. */
        public InitParameters setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public InitParameters setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        public InitParameters setJavaCallback(ICrashCallback callback) {
            this.javaCallback = callback;
            return this;
        }

        /** Native capture is not rebuilt: kept for the call only. */
        public InitParameters setNativeCallback(ICrashCallback callback) {
            return this;
        }

        /** Native capture is not rebuilt: kept for the call only. */
        public InitParameters setNativeDumpMap(boolean dump) {
            return this;
        }

        /** Native capture is not rebuilt: kept for the call only. */
        public InitParameters setNativeDumpNetwork(boolean dump) {
            return this;
        }

        /** The stand-in's tombstones hold no network section anyway. */
        public InitParameters setJavaDumpNetworkInfo(boolean dump) {
            return this;
        }
    }

    private static final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
        private final String processName;
        private final InitParameters params;
        private final Thread.UncaughtExceptionHandler previous;
        private final Date startTime = new Date();

        JavaCrashHandler(String processName, InitParameters params, Thread.UncaughtExceptionHandler previous) {
            this.processName = processName;
            this.params = params;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Date crashTime = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            StringWriter stack = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stack));
            // Only this header and the crashing thread's stack are written, where xCrash's Java
            // tombstones also carry logcat lines and, by default, the other threads' stacks.
            String content = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n"
                    + "Tombstone maker: 'xCrash stand-in'\n"
                    + "Crash type: 'java'\n"
                    + "Start time: '" + format.format(startTime) + "'\n"
                    + "Crash time: '" + format.format(crashTime) + "'\n"
                    + "App ID: '" + processName + "'\n"
                    + "App version: '" + params.appVersion + "'\n"
                    + "API level: '" + Build.VERSION.SDK_INT + "'\n"
                    + "OS version: '" + Build.VERSION.RELEASE + "'\n"
                    + "Manufacturer: '" + Build.MANUFACTURER + "'\n"
                    + "Brand: '" + Build.BRAND + "'\n"
                    + "Model: '" + Build.MODEL + "'\n"
                    + "pid: " + Process.myPid() + ", tid: " + Process.myTid() + ", name: " + thread.getName()
                    + "  >>> " + processName + " <<<\n\n"
                    + "java stacktrace:\n" + stack + "\n";
            String logPath = null;
            String emergency = null;
            try {
                File dir = new File(logDir);
                dir.mkdirs();
                File file = new File(dir, String.format(Locale.US, "tombstone_%020d_%s__%s.java.xcrash",
                        crashTime.getTime() * 1000, params.appVersion, processName));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                logPath = file.getPath();
            } catch (Exception e) {
                emergency = content;
                if (logger != null) logger.e(TAG, "write tombstone failed", e);
            }
            if (params.javaCallback != null) {
                try {
                    params.javaCallback.onCrash(logPath, emergency);
                } catch (Exception e) {
                    if (logger != null) logger.e(TAG, "java callback failed", e);
                }
            }
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}
