/*
 * Reads screen sizes from the resource display metrics and scales design units to pixels by the
 * shorter side, either of the app's display area or of the real display.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes are drawn against a design 750 units wide across the shorter side of the screen, so a
 * value maps to the same size in portrait and landscape.
 */
public class ScreenUtils {

    private static final float DESIGN_WIDTH = 750f;

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A square screen counts as portrait.
     */
    public static boolean isPortrait(Context context) {
        // Both sizes follow rotation, so the answer changes when the device turns.
        return getScreenHeight(context) >= getScreenWidth(context);
    }

    /**
     * Design units to pixels against the app's display area (system bars left out), e.g. 60 on a
     * 1080-wide portrait screen gives 86.
     */
    public static int getDesignPx(Context context, int value) {
        return getDesignPx(context, (float) value);
    }

    public static int getDesignPx(Context context, float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast drops any fraction, e.g. 1 unit on a 1080-pixel side gives 1.44 and so 1; the
        // float form allows half units.
        return (int) (value / DESIGN_WIDTH * Math.min(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Design units to pixels against the whole physical screen (system bars included), so the
     * result does not change when bars are shown or hidden.
     */
    public static int getRealPx(Context context, int value) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // The int value is promoted to float, so no integer division happens; e.g. 375 units on a
        // 1080 by 2340 display give 540.
        return (int) (value / DESIGN_WIDTH * Math.min(metrics.widthPixels, metrics.heightPixels));
    }
}
