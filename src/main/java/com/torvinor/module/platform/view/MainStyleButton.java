/*
 * The constructor applies every style to the button itself, so a caller who wants a different
 * background or text colour must set it after construction. The background is a single flat
 * GradientDrawable, and both the corner radius and the text size go through
 * ScreenUtils.getDesignPx.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.landaRen.support.utils.ScreenUtils;

/**
 * The SDK's main action button: white text centred on a rounded filled card. Callers may replace
 * the background or the text colour (e.g. the game resource "mainStyleBtnColor").
 */
public class MainStyleButton extends Button {
    /**
     * An opaque ARGB colour (alpha FF), used only for the fill.
     */
    private static final int MAIN_COLOR = 0xFF3A8EE6;

    public MainStyleButton(Context context) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(MAIN_COLOR);
        bg.setCornerRadius(ScreenUtils.getDesignPx(context, 8));
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 28));
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }
}
