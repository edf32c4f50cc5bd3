/*
 * Sets the window's cutout layout mode from a flag on Android 9 and later, and does nothing on
 * older systems.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Display-cutout ("notch") handling.
 */
public class LiuHaiScreenUtils {

    private LiuHaiScreenUtils() {
    }

    /**
     * useCutout true lets the window draw into the cutout area along the short edges; false keeps
     * it out of that area. Before Android 9 nothing changes.
     */
    public static void deal(Activity activity, boolean useCutout) {
        // layoutInDisplayCutoutMode only exists from API 28, so older systems must not touch it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = useCutout
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        // The edited attributes only take effect once handed back to the window.
        activity.getWindow().setAttributes(lp);
    }
}
