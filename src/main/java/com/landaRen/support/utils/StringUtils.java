/*
 * Two string helpers: an any-empty test over varargs and a parser from colour text to an ARGB
 * number.
 */
package com.landaRen.support.utils;

import android.text.TextUtils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * True when any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        // A null array counts as empty, while isEmpty() with no arguments gives false.
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A colour text as an ARGB number: "#RRGGBB" (opaque), "#AARRGGBB", with or without "#" or
     * "0x". For example "#333333" gives 0xFF333333. Other text throws NumberFormatException.
     */
    public static long str2Hex(String color) {
        String hex = color == null ? "" : color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        } else if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        long value = Long.parseLong(hex, 16);
        // Eight digits keep their own alpha, e.g. "#80FF0000" stays 0x80FF0000. As a long the
        // result is never negative; cast it to int for a colour.
        if (hex.length() <= 6) {
            value |= 0xFF000000L;
        }
        return value;
    }
}
