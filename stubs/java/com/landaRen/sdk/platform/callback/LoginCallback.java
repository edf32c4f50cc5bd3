// Stand-in for the first-party account SDK's login callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

public interface LoginCallback {
    void onSuccess(String uuid, String channelToken, boolean isGuest, boolean isNew, boolean isCloudLogin);

    void onFailed(int code, String msg);

    void onCancel();
}
