/*
 * Implementations receive one request's life cycle. OkhttpHelper parses "data" into the T named by
 * the implementing class, so a class that names no concrete T gets data parsed as a plain Object.
 */
package com.landaRen.support.http;

/**
 * Result of an OkhttpHelper request, delivered on the main thread: onStart, then either
 * onSuccess followed by onComplete, or onFailure alone.
 */
public interface Callback<T> {

    void onStart();

    /**
     * The reply's "data" as T (null when the reply has none).
     */
    void onSuccess(T result);

    /**
     * code is the reply's non-zero "retcode" with its "message", an HTTP status, or a negative
     * NetworkErrCode code; msg is then a user text from S.
     */
    void onFailure(int code, String msg);

    void onComplete();
}
