package com.landaRen.support.bg;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A rounded-rectangle background.
 */
public class RoundCorner extends GradientDrawable {

    /**
     * Filled with color, corners of radius pixels.
     */
    public RoundCorner(int color, int radius) {
        setShape(RECTANGLE);
        setColor(color);
        setCornerRadius(radius);
    }

    /**
     * An outline only: transparent inside, a strokeWidth-pixel line of strokeColor.
     */
    public RoundCorner(int radius, int strokeWidth, int strokeColor) {
        setShape(RECTANGLE);
        setColor(Color.TRANSPARENT);
        setCornerRadius(radius);
        setStroke(strokeWidth, strokeColor);
    }
}
