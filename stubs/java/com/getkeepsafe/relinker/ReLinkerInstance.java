// Stand-in for ReLinker's ReLinkerInstance (com.getkeepsafe.relinker, shipped only as an AAR): only the members the
// SDK calls; see ReLinker.java.
package com.getkeepsafe.relinker;

import android.content.Context;

public class ReLinkerInstance {
    private final ReLinker.Logger logger;

    ReLinkerInstance(ReLinker.Logger logger) {
        this.logger = logger;
    }

    /** Loads lib{library}.so through System.loadLibrary; an UnsatisfiedLinkError is logged, then thrown on. */
    public void loadLibrary(Context context, String library) {
        logger.log("Beginning load of " + library + "...");
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            logger.log(library + " was not loaded: " + e.getMessage());
            // ReLinker instead unpacks the library from the APK and loads that copy.
            throw e;
        }
        logger.log(library + " was loaded normally!");
    }
}
