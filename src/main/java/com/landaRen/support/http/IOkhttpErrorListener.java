package com.landaRen.support.http;

/**
 * Told about every OkhttpHelper request (post/get) that got no usable HTTP answer.
 */
public interface IOkhttpErrorListener {

    /**
     * @param code the HTTP status for an error status; for a request that got no answer, a
     *             NetworkErrCode code (e.g. -3 for an address that is no valid URL)
     * @param url  the requested address
     * @param msg  the status line or the exception text
     */
    void onRequestError(int code, String url, String msg);
}
