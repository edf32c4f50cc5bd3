package com.landaRen.sdk.utils;

import android.content.res.Resources;

/** Converts between pixels and density-independent pixels with the display's density. */
public class PixelUtil {
    public static float toDIPFromPixel(int pixel) {
        return pixel / Resources.getSystem().getDisplayMetrics().density;
    }
}
