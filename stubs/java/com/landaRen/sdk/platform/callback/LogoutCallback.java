// Stand-in for the first-party account SDK's logout / switch-role callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailed(String desc);
}
