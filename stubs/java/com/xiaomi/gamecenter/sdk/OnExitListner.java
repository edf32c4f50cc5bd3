// Stand-in for the Xiaomi game-center channel SDK's exit listener (the SDK is not served as a jar).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
