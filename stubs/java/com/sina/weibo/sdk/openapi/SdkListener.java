// Stand-in for the Weibo SDK's com.sina.weibo.sdk.openapi.SdkListener (the Weibo SDK is served only as an AAR): the
// answer to IWBAPI.registerApp.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
