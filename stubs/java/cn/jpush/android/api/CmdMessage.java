// Stand-in for the push client SDK's cn.jpush.android.api.CmdMessage (the SDK is not served as an Android jar): a
// command result (cmd 10000: a phone maker's push token in extra "token", the maker's code in "platform"). This
// stand-in has no phone-maker channel, so it never sends one.
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public Bundle extra;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", extra=" + extra + "}";
    }
}
