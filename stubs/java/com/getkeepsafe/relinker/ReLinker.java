// Stand-in for ReLinker (com.getkeepsafe.relinker, shipped only as an AAR): only the members the SDK calls.
// log(logger) gives a loader that reports through the logger; loadLibrary loads through System.loadLibrary, so a
// library that is not on the library path fails with UnsatisfiedLinkError as it does there.
package com.getkeepsafe.relinker;

public class ReLinker {

    /** Receives the loader's progress messages. */
    public interface Logger {
        void log(String message);
    }

    private ReLinker() {
    }

    public static ReLinkerInstance log(Logger logger) {
        return new ReLinkerInstance(logger);
    }
}
