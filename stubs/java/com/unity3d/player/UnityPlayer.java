// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not served as a jar): only the
// members the SDK calls. A message to the game is printed as one line "UNITY <obj> <method> <msg>" on standard
// output and kept in a list that tests read and clear.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The engine's activity; UnityPlayerActivity sets it in onCreate. */
    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    /** Delivers a message to a game object's method: prints "UNITY obj method msg" and keeps "obj method msg". */
    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + " " + method + " " + msg;
        synchronized (messages) {
            messages.add(line);
            System.out.println("UNITY " + line);
            System.out.flush();
        }
    }

    /** The messages sent so far, each "obj method msg", oldest first. */
    public static List<String> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
