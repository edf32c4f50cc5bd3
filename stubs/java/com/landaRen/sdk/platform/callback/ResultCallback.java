// Stand-in for the first-party account SDK's account-page result callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

public interface ResultCallback {
    void onResult(String result);
}
