/*
 * Reads the app's label from its ApplicationInfo through the PackageManager, turning a null
 * context or a null label into an empty text.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApplicationUtils {

    private ApplicationUtils() {
    }

    /**
     * The app's label as the launcher shows it; "" without a context.
     */
    public static String getApplicationName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}
