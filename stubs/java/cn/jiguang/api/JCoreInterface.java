// Stand-in for the push client SDK's core, cn.jiguang.api.JCoreInterface (the SDK is not served as an Android jar):
// only the member the SDK calls.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private JCoreInterface() {
    }

    /** Whether the push service may wake other apps' push services; this stand-in never wakes any, so it is a no-op. */
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
