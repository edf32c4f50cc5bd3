/*
 * Wraps an EnsureTipsLayout in an AlertDialog. The constructors create the layout at once and hand
 * it the tip, button and optional header text, and the setters forward listeners and closeability
 * straight to it. The layout becomes the content view only in onCreate, which also sizes the
 * window to 560 design pixels wide with wrapped height.
 */
package com.torvinor.module.platform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.support.utils.ScreenUtils;

public class EnsureTipsDialog extends AlertDialog {
    private EnsureTipsLayout mLayout;
    /**
     * Set only through setCloseListener; onCreate reads it to decide whether to install its
     * dismiss-only close action.
     */
    private View.OnClickListener mCloseListener;

    public EnsureTipsDialog(Context context, String text, String button) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(text);
        mLayout.setButtonText(button);
    }

    public EnsureTipsDialog(Context context, String text, String button, String header) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(text);
        mLayout.setTitle(header);
        mLayout.setButtonText(button);
    }

    public void setEnsureListener(View.OnClickListener listener) {
        mLayout.setClickListener(listener);
    }

    /**
     * Recording the listener keeps onCreate from replacing it with the dismiss default.
     */
    public void setCloseListener(View.OnClickListener listener) {
        mCloseListener = listener;
        mLayout.setCloseListener(listener);
    }

    public void setCloseable(boolean closeable) {
        mLayout.setCloseable(closeable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);
        // onCreate runs at first show: without a close listener set earlier through the dialog,
        // the close mark just dismisses.
        if (mCloseListener == null) {
            mLayout.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // The window is set up through WindowUtils first, then its size is fixed; both steps need
        // the window that exists once onCreate runs.
        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);
        window.setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getPx(int pixel) {
        return ScreenUtils.getDesignPx(getContext(), pixel);
    }
}
