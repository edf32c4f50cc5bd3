// Stand-in for the Unreal engine's game side: stubs/unreal/unreal_stub.c (the engine's native UnrealSendMessage)
// hands each message here. It prints one line "UNREAL <obj> <method> <msg>" and keeps the messages for tests.
package com.torvinor.stub;

import java.util.List;

public class UnrealEngine {
    private static final EngineMessages messages = new EngineMessages("UNREAL");

    /** Loads the engine's native library (libUE4.so from the build's native folder), as the engine does at start. */
    public static void load() {
        System.loadLibrary("UE4");
    }

    public static void onMessage(String obj, String method, String msg) {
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
