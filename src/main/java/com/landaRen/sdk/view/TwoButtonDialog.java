/*
 * AlertDialog that uses a TwoButtonDialogView built from title, content and two button texts as
 * its whole content, with the window width set to 580 design units (750 units = shorter real
 * screen edge). The view is built and given an adapter listener in the constructor and is attached
 * in onCreate. The adapter passes left and right button clicks on to the caller's OnClickListener
 * when one was given. Unlike OneButtonDialog, the callbacks receive no dialog reference, and
 * nothing in this class dismisses the dialog.
 */
package com.landaRen.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class TwoButtonDialog extends AlertDialog {

    /**
     * Created in the constructor so onCreate can attach it directly with setContentView.
     */
    private TwoButtonDialogView mLayout;

    public TwoButtonDialog(Context context, final TwoButtonDialog.OnClickListener listener, String titleText, String contentText, String leftButtonText, String rightButtonText) {
        super(context);
        init(context, listener, titleText, contentText, leftButtonText, rightButtonText);
    }

    private void init(Context context, final TwoButtonDialog.OnClickListener listener, String titleText, String contentText, String leftButtonString, String rightButtonString) {
        //创建布局
        mLayout = new TwoButtonDialogView(context, titleText, contentText, leftButtonString, rightButtonString);
        // Adapts the view's callback to the dialog's public interface; a null caller listener
        // turns both button clicks into no-ops.
        mLayout.setOnClickListener(new TwoButtonDialogView.OnClickListener()
        {
            public void onLeftButtonClick() {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }

            public void onRightButtonClick() {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a 1080 px short edge the 580-unit width becomes 580/750*1080 = 835.2, that is 835 px;
        // the height wraps the view's content.
        getWindow().setLayout(getPx(580),ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mLayout);
    }

    private int getPx(int in) {
        int result;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        result = (int) (in / 750.0f * Math.min(metrics.widthPixels, metrics.heightPixels));
        return result;
    }

    /**
     * Callbacks take no arguments, so a caller that wants to close the dialog must keep its own
     * reference to it.
     */
    public interface OnClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
