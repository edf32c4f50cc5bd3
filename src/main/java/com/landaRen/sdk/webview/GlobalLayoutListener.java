package com.landaRen.sdk.webview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's layout for the soft keyboard: when the visible frame leaves more than a
 * quarter of the window uncovered at the bottom, the keyboard shows. Tells the listener on each change.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private final OnKeyboardChangedListener listener;
    private final Rect rect = new Rect();
    private boolean shown;

    public GlobalLayoutListener(View view, OnKeyboardChangedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(rect);
        int windowHeight = view.getRootView().getHeight();
        int keyboardHeight = windowHeight - rect.bottom;
        boolean isShow = keyboardHeight > windowHeight / 4;
        if (isShow != shown) {
            shown = isShow;
            listener.onChange(isShow, isShow ? keyboardHeight : 0, view.getScrollY(), windowHeight);
        }
    }
}
