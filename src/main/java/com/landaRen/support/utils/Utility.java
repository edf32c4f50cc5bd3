/*
 * Two helpers: one writes a Base64 image to a file, the other tests for a web address.
 */
package com.landaRen.support.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utility {

    private Utility() {
    }

    /**
     * Decodes a Base64 image (a data URI, or the bare Base64 text) into the file at path, creating
     * its folder. False when the text does not decode or the file cannot be written.
     */
    public static boolean convertBase64ToFile(String base64, String path) {
        if (base64 == null || path == null) {
            return false;
        }
        int start = base64.indexOf("base64,");
        // Everything up to the first "base64," is dropped, e.g. "data:image/png;base64,AAAA"
        // leaves "AAAA"; without the marker the whole text is decoded.
        String data = start >= 0 ? base64.substring(start + "base64,".length()) : base64;
        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LogUtils.w("bad base64 image", e);
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A folder that cannot be made fails early, before any file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // An existing file is overwritten, and the stream is closed even when the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            LogUtils.w("write image failed", e);
            return false;
        }
    }

    /**
     * Whether the text is an http or https address.
     */
    public static boolean isNetworkResource(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
