/*
 * Holds one eager singleton whose hasActivity asks ComboApplication for the current activity and
 * tests its launch intent for the "interface_id" extra.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Intent;

import com.torvinor.openapi.ComboApplication;

/**
 * Knows whether one of the SDK's own screens is open. Screens opened for a UI event carry the
 * event's "interface_id" extra; the engine's activity does not.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * True while the foreground activity is such a screen and is not finishing. When a screen
     * closes, the activity below it resumes before the screen is destroyed, so a screen reporting
     * its own destruction is no longer counted.
     */
    public boolean hasActivity() {
        Activity activity = ComboApplication.getCurrentActivity();
        // No activity, or one on its way out, means no screen is open.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Intent intent = activity.getIntent();
        // Only the key counts, not its value; an extra put with a null value still matches.
        return intent != null && intent.hasExtra("interface_id");
    }
}
