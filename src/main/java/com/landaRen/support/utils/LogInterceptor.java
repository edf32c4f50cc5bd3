package com.landaRen.support.utils;

/**
 * Receives every line ComboLog writes, once an interceptor is set with ComboLog.logIntercept.
 */
public interface LogInterceptor {

    /**
     * @param time     milliseconds since the epoch
     * @param priority android.util.Log priority, e.g. Log.WARN
     * @param tag      the log tag
     * @param msg      the message followed by a newline and the stack trace, if any
     */
    void logDeliver(long time, int priority, String tag, String msg);
}
