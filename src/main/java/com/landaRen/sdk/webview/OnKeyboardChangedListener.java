package com.landaRen.sdk.webview;

/** Told when the soft keyboard shows or hides; height in pixels. */
public interface OnKeyboardChangedListener {
    void onChange(boolean isShow, int height, int scrollTop, int windowHeight);
}
