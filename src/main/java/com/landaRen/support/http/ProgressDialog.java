/*
 * Builds a dialog entirely in code: a rounded, translucent dark box holding a spinner beside a
 * text line, on a transparent window so only the box shows. The constructor sets everything up,
 * and setLoadingText later replaces the text in the one field.
 */
package com.landaRen.support.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landaRen.support.constants.S;

/**
 * A small loading box: a spinner and a text (S.loading until setLoadingText).
 */
public class ProgressDialog extends Dialog {

    private final TextView textView;

    public ProgressDialog(Context context) {
        super(context);
        // Has to come before setContentView below, since Android refuses window features once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. density 2.75 gives 44; the same figure pads the box and the text
        // and, halved, rounds the corners.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(S.loading);
        layout.addView(textView);

        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setLoadingText(String text) {
        textView.setText(text);
    }
}
