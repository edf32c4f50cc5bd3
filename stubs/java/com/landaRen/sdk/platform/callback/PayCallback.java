// Stand-in for the first-party account SDK's payment callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

import java.util.Map;

public interface PayCallback {
    void onSuccess(int payType, String orderId, Map<String, Object> updateUserData);

    void onFailed(int payType, String desc);

    void onCancel(int payType, String desc);

    void onUnknown(String desc);
}
