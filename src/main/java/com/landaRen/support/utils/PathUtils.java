/*
 * Gives the app's internal files folder with a trailing separator, so a file name can simply be
 * appended, e.g. path + "a.png".
 */
package com.landaRen.support.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {

    private PathUtils() {
    }

    /**
     * The app's private files folder, ending with a separator.
     */
    public static String getDataFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }
}
