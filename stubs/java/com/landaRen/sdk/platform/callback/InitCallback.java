// Stand-in for the first-party account SDK's init callback (the SDK is not served as a jar).
package com.landaRen.sdk.platform.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(String msg);
}
