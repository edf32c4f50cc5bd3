// Stand-in for the Unreal engine's game side: stubs/unreal/unreal_stub.c (the engine's native UnrealSendMessage)
// hands each message here. It prints one line "UNREAL <obj> <method> <msg>" and keeps the messages for tests.
package com.torvinor.stub;

import java.util.ArrayList;
import java.util.List;

public class UnrealEngine {
    private static final List<String> messages = new ArrayList<>();

    /** Loads the engine's native library (libUE4.so from the build's native folder), as the engine does at start. */
    public static void load() {
        System.loadLibrary("UE4");
    }

    public static void onMessage(String obj, String method, String msg) {
        String line = obj + " " + method + " " + msg;
        synchronized (messages) {
            messages.add(line);
            System.out.println("UNREAL " + line);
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
