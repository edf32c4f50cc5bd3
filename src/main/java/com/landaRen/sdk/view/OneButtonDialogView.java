/*
 * Builds the content of a one-button dialog in code: a white rounded card with a centered tip text
 * and a single blue button below it. All sizes are design units converted by getPx, where 750
 * units equal the shorter real screen edge. The button's click goes to the package-private
 * OnClickListener passed to the constructor, which OneButtonDialog uses to forward the click
 * together with the dialog itself.
 */
package com.landaRen.sdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.sdk.webview.R;

public class OneButtonDialogView extends RelativeLayout {

    public OneButtonDialogView(Context context, OneButtonDialogView.OnClickListener listener, String tips, String btnString) {
        super(context);
        this.init(context, listener,tips,btnString);
    }


    private void init(Context context, final OneButtonDialogView.OnClickListener listener, String tips, String btnString) {

        // The card is 560 units wide with padding 30/50/30/40 units, leaving exactly 500 units of
        // inner width for the button.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(this.getPx(30),getPx(50),getPx(30),getPx(40));
        layout.setLayoutParams(new LayoutParams(this.getPx(560),LayoutParams.WRAP_CONTENT));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(context.getResources().getColor(R.color.mihoyosdk_white));
        // The card's corner radius comes from getPx, so on narrow screens a 4-unit radius can
        // truncate to a few pixels or less.
        drawable.setCornerRadius(getPx(4));
        layout.setBackground(drawable);

        // Order of addView puts the tip text above the button.
        layout.addView(this.createTips(context,tips));
        layout.addView(this.createBottomButton(context,listener,btnString));
        this.addView(layout);
    }

    private TextView createTips(Context context, String tips) {
        //设置提示语
        TextView textView = new TextView(context);
        textView.setText(tips);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_33black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Centers the text inside the vertical LinearLayout, because wrap_content leaves it
        // narrower than the card.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params);
        return textView;
    }

    private Button createBottomButton(Context context, final OneButtonDialogView.OnClickListener listener,String wordsOfBtn) {
        Button button = new Button(context);
        // 500 units is the card's 560 units minus 30 units of padding on each side, so the button
        // spans the full inner width; the 59-unit top margin separates it from the tip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getPx(500),getPx(70));
        layoutParams.topMargin=getPx(59);
        button.setLayoutParams(layoutParams);
        button.setText(wordsOfBtn);
        button.setTextColor(context.getResources().getColor(R.color.mihoyosdk_white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,getPx(28));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button still shows but a tap does nothing.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(context.getResources().getColor(R.color.mihoyosdk_c3ffblue));
        drawable.setCornerRadius(getPx(4));
        button.setBackground(drawable);
        return button;
    }

    private int getPx(int in) {
        int result;
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Example: on a 1080×1920 display getPx(28) = 28/750*1080 = 40.32, which truncates to 40
        // px of text size.
        result = (int) (in / 750.0f * Math.min(metrics.widthPixels, metrics.heightPixels));
        return result;
    }

    /**
     * Package-private, so only classes in this package such as OneButtonDialog can supply the
     * click handler.
     */
    interface OnClickListener {
        void onClick();
    }
}
