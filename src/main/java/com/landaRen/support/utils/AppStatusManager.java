/*
 * Keeps one status in an eager singleton, starting as STATUS_FORCE_KILLED; setAppStatus replaces
 * it.
 */
package com.landaRen.support.utils;

/**
 * Whether the app went through its normal start. The status stays STATUS_FORCE_KILLED in a
 * process the system rebuilt without running the engine's start, until the start sets
 * STATUS_NORMAL.
 */
public class AppStatusManager {

    public enum AppStatus {
        STATUS_FORCE_KILLED,
        STATUS_NORMAL
    }

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    /**
     * Volatile, so a status written on one thread is seen at once by reads on any other thread.
     */
    private volatile AppStatus appStatus = AppStatus.STATUS_FORCE_KILLED;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }
}
