/*
 * AlertDialog that uses a OneButtonDialogView built in code as its entire content, with the window
 * width fixed at 560 design units (750 units = shorter real screen edge). The view is built in the
 * constructor and attached in onCreate. A tap on the button is passed to the caller's
 * OnClickListener together with this dialog; nothing here dismisses the dialog, so the listener
 * decides whether to close it.
 */
package com.landaRen.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OneButtonDialog extends AlertDialog {

    /**
     * Built in the constructor so the content exists before onCreate sets it on the window.
     */
    private OneButtonDialogView mLayout;

    public OneButtonDialog(Context context, final OnClickListener listener, String tips, String btnString) {
        super(context);
        init(context, listener, tips, btnString);
    }

    private void init(Context context, final OnClickListener listener, String tips, String btnString) {
        //创建布局
        mLayout = new OneButtonDialogView(context, new OneButtonDialogView.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    // Handing over the dialog lets the caller dismiss it or read its state from
                    // the callback.
                    listener.onClick(OneButtonDialog.this);
                }
            }
        },tips,btnString);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 560-unit window width matches the 560-unit card built by OneButtonDialogView, so the
        // card fills the window.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mLayout);
    }

    private int getPx(int in) {
        int result;
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Same conversion as the other views: for example, on a 720 px short edge getPx(560) =
        // 560/750*720 = 537.6, which becomes 537.
        result = (int) (in / 750.0f * Math.min(metrics.widthPixels, metrics.heightPixels));
        return result;
    }

    public interface OnClickListener {
        void onClick(OneButtonDialog dialog);
    }
}
