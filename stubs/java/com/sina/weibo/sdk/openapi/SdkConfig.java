// Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.SdkConfig (the Weibo SDK is served only as an AAR): whether
// the user agreed to the SDK's privacy terms (it then may read device and Wi-Fi data; the stand-in reads none).
package com.sina.weibo.sdk.openapi;

public class SdkConfig {
    private boolean userAgree;
    private boolean userAgreeWifiInfo;

    public void setUserAgree(boolean agree) {
        userAgree = agree;
    }

    public void setUserAgreeWifiInfo(boolean agree) {
        userAgreeWifiInfo = agree;
    }
}
