// Stand-in for the first-party account SDK's account-event callback (the SDK is not served as a jar): the
// events the SDK raises by itself.
package com.landaRen.sdk.platform.callback;

public interface IMiHoYoSDKNotifyCallback {
    void onAccountSwitch();

    void onBindPhoneNotify(String uid);

    void onRealNameNotify(String uid);

    void onBindUserCenterNotify(String guestId, String aid, String token);

    void onOpenBind();
}
