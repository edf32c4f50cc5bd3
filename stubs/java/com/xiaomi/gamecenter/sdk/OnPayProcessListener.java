// Stand-in for the Xiaomi game-center channel SDK's payment listener (the SDK is not served as a jar).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
