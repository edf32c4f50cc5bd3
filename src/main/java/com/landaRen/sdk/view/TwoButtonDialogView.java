/*
 * Builds a confirmation dialog entirely in code: a rounded white card holding a title, a detail
 * text and a row of two buttons, and passes button clicks to an optional listener. The constructor
 * calls init, which adds the title, the detail and the button row in that order, so the vertical
 * LinearLayout stacks them top to bottom. Every size and text size goes through getPx, which
 * scales a value given in 750-unit design space to the short side of the real display. Clicks that
 * arrive before setOnClickListener is called do nothing, because both button handlers null-check
 * the shared listener field.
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

/**
 * Description: 二次确认dialog
 */
public class TwoButtonDialogView extends RelativeLayout {

    /**
     * Receives the left and right button clicks; stays null until setOnClickListener is called,
     * and both click handlers skip the call while it is null.
     */
    private OnClickListener listener;

    public TwoButtonDialogView(Context context, String title, String detail, String firstButtonText, String secondButtonText) {
        // super must run first, because init and getPx read getContext().
        super(context);
        init(context, title, detail, firstButtonText, secondButtonText);
    }

    private void init(Context context, String title, String detail, String firstButtonText, String secondButtonText) {
        // 根布局
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in design units; the bottom padding is larger (52 against 40), which leaves
        // more room under the buttons than above the title.
        linearLayout.setPadding(getPx(40), getPx(40), getPx(40), getPx(52));
        // The card is 580 of 750 design units wide; on a display whose short side is 1080px, that
        // is 580/750*1080 = 835px.
        linearLayout.setLayoutParams(new LayoutParams(getPx(580), LayoutParams.WRAP_CONTENT));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(context.getResources().getColor(R.color.mihoyosdk_white));
        drawable.setCornerRadius(getPx(4));
        // The same GradientDrawable pattern (rectangle, solid color, 4-unit corners) is used again
        // for both buttons, so the card and the buttons share one corner radius.
        linearLayout.setBackground(drawable);
        // title
        TextView titleView = createTitle(context, title);
        linearLayout.addView(titleView);
        // detail
        TextView detailView = createTip(context, detail);
        linearLayout.addView(detailView);
        // 按钮布局
        RelativeLayout layout = createBottomView(context, firstButtonText, secondButtonText);
        linearLayout.addView(layout);
        // The card is the only child of this RelativeLayout, so the card's LayoutParams decide its
        // size inside this view.
        addView(linearLayout);
    }

    /**
     * 创建标题
     *
     * @param title 标题
     */
    private TextView createTitle(Context context, String title) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_33black));
        // The size is set in raw pixels because getPx already returns pixels; a unit such as SP
        // would scale the value a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * 创建详细解释文案
     *
     * @param detail 解释文案
     */
    private TextView createTip(Context context, String detail) {
        TextView textView = new TextView(context);
        textView.setText(detail);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_33black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 35-unit top margin separates the detail text from the title above it.
        layoutParams.topMargin = getPx(35);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * 创建底部按钮
     *
     * @param leftButtonText  左边按钮文案
     * @param rightButtonText 右边按钮文案
     */
    private RelativeLayout createBottomView(Context context, String leftButtonText, String rightButtonText) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // These are LinearLayout.LayoutParams because the row's parent is the card's vertical
        // LinearLayout; the row spans the full width and is 80 units tall, and both buttons fill
        // that height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80));
        layoutParams.topMargin = getPx(40);
        relativeLayout.setLayoutParams(layoutParams);

        // 左侧按钮
        Button leftButton = new Button(context);
        // Here LayoutParams resolves to RelativeLayout.LayoutParams because this class extends
        // RelativeLayout. Each button is 230 units wide, so the two buttons take 460 of the card's
        // 500-unit inner width (580 minus 2×40 padding), leaving a 40-unit gap between them.
        RelativeLayout.LayoutParams params = new LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButton.setLayoutParams(params);
        leftButton.setText(leftButtonText);
        leftButton.setTextColor(context.getResources().getColor(R.color.mihoyosdk_c3ffblue));
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        GradientDrawable leftDrawable = new GradientDrawable();
        leftDrawable.setShape(GradientDrawable.RECTANGLE);
        leftDrawable.setColor(context.getResources().getColor(R.color.mihoyosdk_white));
        leftDrawable.setCornerRadius(getPx(4));
        // The left button is an outline (white fill, 1-unit blue stroke) and the right button is
        // filled blue with white text, which sets the two actions apart.
        leftDrawable.setStroke(getPx(1), context.getResources().getColor(R.color.mihoyosdk_c3ffblue));
        leftButton.setBackground(leftDrawable);
        relativeLayout.addView(leftButton);

        // 右侧按钮
        Button rightButton = new Button(context);
        // A new params object is needed here because each view needs its own LayoutParams, and
        // this one carries a different alignment rule.
        params = new LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButton.setLayoutParams(params);
        rightButton.setText(rightButtonText);
        rightButton.setTextColor(context.getResources().getColor(R.color.mihoyosdk_white));
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        GradientDrawable rightDrawable = new GradientDrawable();
        rightDrawable.setShape(GradientDrawable.RECTANGLE);
        rightDrawable.setColor(context.getResources().getColor(R.color.mihoyosdk_c3ffblue));
        rightDrawable.setCornerRadius(getPx(4));
        rightButton.setBackground(rightDrawable);
        relativeLayout.addView(rightButton);

        return relativeLayout;
    }

    /**
     * Converts a design-space value to pixels as px/750 of the display's shorter side. For
     * example, on a 1080×2400 display getPx(40) = 40/750*1080 = 57.6, which the cast truncates to
     * 57. Taking the minimum keeps sizes the same in portrait and landscape. getRealMetrics
     * includes the system bar area. The display is queried again on every call.
     */
    private int getPx(int px) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        int maxWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return (int) ((px / 750f) * maxWidth);
    }

    /**
     * The parameter is this class's own OnClickListener, which hides the inherited
     * View.OnClickListener inside this class. This method is therefore an overload and does not
     * replace View's click handling for the whole view.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so only code in com.landaRen.sdk.view can implement it and receive the left
     * and right clicks.
     */
    interface OnClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
