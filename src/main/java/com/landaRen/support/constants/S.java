package com.landaRen.support.constants;

/**
 * Texts shown to the user for network states. The SDK replaces them with the server's texts for
 * the current language (HttpUtils.setNoticeWords / setTimeOutNotice); these are the defaults until
 * then. httpError4xx and httpErrorServer5xx are format patterns taking the status code.
 */
public class S {

    public static String unknowHost = "Network error, please check your connection";
    public static String httpTimeOut = "Request timed out, please try again";
    public static String loading = "Loading...";
    public static String httpError429 = "Too many requests, please try again later";
    public static String httpError4xx = "Request error(%s)";
    public static String httpErrorServer5xx = "Server error(%s)";

    private S() {
    }
}
