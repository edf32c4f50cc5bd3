/*
 * Builds the whole card in code when it is constructed. It is a vertical LinearLayout with a white
 * rounded background, and its four children are added in a fixed order: close mark, title, tips
 * text, button. The setters only change the text, visibility or listeners of views created in
 * init, so any of them may be called at any time after the constructor. Every size goes through
 * getPx.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.utils.ScreenUtils;

/**
 * A white card with an optional title, the tips text and one main button; a close mark in the top
 * right corner shows only after setCloseable(true).
 */
public class EnsureTipsLayout extends LinearLayout {
    private TextView mClose;
    private TextView mTitle;
    private TextView mTipsText;
    private MainStyleButton mButton;

    /**
     * There is only a Context constructor, so the card is built in code. Inflating it from layout
     * XML would need a (Context, AttributeSet) constructor, which this class lacks.
     */
    public EnsureTipsLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(getPx(8));
        setBackground(bg);
        // The top padding is 16 while the other sides are 40. The close mark, the first child,
        // sits in that narrower top strip.
        setPadding(getPx(40), getPx(16), getPx(40), getPx(40));

        mClose = new TextView(getContext());
        mClose.setText("×");
        mClose.setTextColor(0xff999999);
        // Text sizes use COMPLEX_UNIT_PX because getPx already returns pixels; the default SP unit
        // would scale them a second time.
        mClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(40));
        LayoutParams closeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close mark is only as wide as its text, so END gravity pushes it to the trailing
        // edge of the vertical layout.
        closeParams.gravity = Gravity.END;
        mClose.setLayoutParams(closeParams);
        // GONE rather than INVISIBLE, so the close mark takes no space and the title or tips text
        // starts at the top until setCloseable(true) is called.
        mClose.setVisibility(View.GONE);
        addView(mClose);

        mTitle = new TextView(getContext());
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(0xff222222);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        // The title starts GONE, so the card shows only the tips text and the button until
        // setTitle receives non-empty text.
        mTitle.setVisibility(View.GONE);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 20 margin applies only while the title is visible, because LinearLayout gives a
        // GONE child and its margins no space.
        titleParams.bottomMargin = getPx(20);
        mTitle.setLayoutParams(titleParams);
        addView(mTitle);

        mTipsText = new TextView(getContext());
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setTextColor(0xff333333);
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(26));
        mTipsText.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mTipsText);

        mButton = new MainStyleButton(getContext());
        // The button spans the full width at a fixed height of 78. Its 40 top margin separates it
        // from the tips text.
        LayoutParams btnParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78));
        btnParams.topMargin = getPx(40);
        mButton.setLayoutParams(btnParams);
        addView(mButton);
    }

    public void setTipsText(String text) {
        mTipsText.setText(text);
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    /**
     * A null or empty title keeps the title row hidden.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setClickListener(View.OnClickListener listener) {
        // Only the button receives this listener, and the card never dismisses itself; whatever
        // holds the card must close it from the listener.
        mButton.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        // Setting this listener does not show the mark; setCloseable(true) is still needed before
        // it can be clicked.
        mClose.setOnClickListener(listener);
    }

    public void setCloseable(boolean closeable) {
        mClose.setVisibility(closeable ? View.VISIBLE : View.GONE);
    }

    private int getPx(int pixel) {
        // Every dimension in the card passes through here: a design value is converted by
        // ScreenUtils.getDesignPx for this view's context.
        return ScreenUtils.getDesignPx(getContext(), pixel);
    }
}
