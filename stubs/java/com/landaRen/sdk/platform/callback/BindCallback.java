// Stand-in for the first-party account SDK's guest-bind callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

public interface BindCallback {
    void onSuccess(String guestId, String aid, String token);

    void onFailed(String msg);
}
