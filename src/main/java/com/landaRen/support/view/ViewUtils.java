/*
 * Static helpers for building views in code; the private constructor means the class is never
 * instantiated.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A single-line TextView; textSizePx is in pixels, color is ARGB.
     */
    public static TextView createTextView(Context context, int textSizePx, int color, String text) {
        TextView textView = new TextView(context);
        // COMPLEX_UNIT_PX applies the size exactly as given, with no density or font scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setText(text);
        return textView;
    }
}
