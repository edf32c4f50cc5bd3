/*
 * Recognises data URIs by their "data:image/" start and ";base64," marker, and cuts the format out
 * from between the two.
 */
package com.landaRen.support.utils;

/**
 * Images given as data URIs, e.g. "data:image/png;base64,iVBOR...".
 */
public class ImageUtils {

    private static final String PREFIX = "data:image/";

    private ImageUtils() {
    }

    public static boolean isBase64Image(String image) {
        return image != null && image.startsWith(PREFIX) && image.contains(";base64,");
    }

    /**
     * The format named in the data URI ("png", "jpeg" ...), or null when it names none.
     */
    public static String getBase64ImageFormat(String image) {
        if (!isBase64Image(image)) {
            return null;
        }
        // The prefix holds no ';', so the first ';' ends the format: "data:image/png;base64,..."
        // gives "png", and "data:image/;base64,..." gives null.
        String format = image.substring(PREFIX.length(), image.indexOf(';'));
        return format.isEmpty() ? null : format;
    }
}
