// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not served as a jar): only the
// members the SDK calls. A message to the game is printed as one line "UNITY <obj> <method> <msg>" on standard
// output and kept in a list that tests read and clear.
package com.unity3d.player;

import android.app.Activity;

import com.torvinor.stub.EngineMessages;

import java.util.List;

public class UnityPlayer {
    /** The engine's activity; UnityPlayerActivity sets it in onCreate. */
    public static Activity currentActivity;

    private static final EngineMessages messages = new EngineMessages("UNITY");

    /** Delivers a message to a game object's method: prints "UNITY obj method msg" and keeps "obj method msg". */
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Nothing reaches a game object in this stub, unlike Unity, whose UnitySendMessage passes
        // the message to the running engine to call the named method.
        messages.send(obj, method, msg);
    }

    /** The messages sent so far, each "obj method msg", oldest first. */
    public static List<String> messages() {
        return messages.all();
    }

    public static void clearMessages() {
        messages.clear();
    }
}
