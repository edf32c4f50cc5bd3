// Part of the engine stand-ins (UnityPlayer, UnrealEngine): the messages the SDK sends to the game. Each is printed
// as one line "<PREFIX> <obj> <method> <msg>" on standard output and kept for tests.
package com.torvinor.stub;

import java.util.ArrayList;
import java.util.List;

public final class EngineMessages {
    private final String prefix;
    private final List<String> messages = new ArrayList<>();

    public EngineMessages(String prefix) {
        this.prefix = prefix;
    }

    public void send(String obj, String method, String msg) {
        String line = obj + " " + method + " " + msg;
        synchronized (messages) {
            messages.add(line);
            System.out.println(prefix + " " + line);
            System.out.flush();
        }
    }

    /** The messages sent so far, each "obj method msg", oldest first. */
    public List<String> all() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
