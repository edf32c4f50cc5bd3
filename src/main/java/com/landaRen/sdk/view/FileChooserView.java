/*
 * Builds in code a full-screen transparent overlay with a bottom-anchored card that offers
 * "camera" and "photos" rows, a divider and a separate cancel button underneath. All sizes are
 * design units on a 750-unit scale mapped to the screen's shorter real edge by getPx. Each of the
 * three click handlers calls the matching FileChooserClickListener method if a listener is set and
 * then hides this view with GONE. The listener field is read at click time, so
 * setFileChooserClickListener may be called any time before the user taps.
 */
package com.landaRen.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaRen.sdk.utils.DrawableUtils;
import com.landaRen.sdk.webview.R;

public class FileChooserView extends RelativeLayout {

    /**
     * Null until setFileChooserClickListener is called; with no listener, taps only hide the view.
     */
    private FileChooserClickListener listener;

    public FileChooserView(Context context) {

        super(context);
        init();
    }

    private void init() {
        Context context = getContext();

        // The transparent root fills the parent, so the card sits over the existing content.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        // The card column is 720 of 750 units wide, centered at the bottom with a 20-unit gap
        // below it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getPx(720),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = getPx(20);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Order of addView sets the vertical order: options panel first, cancel button beneath it.
        linearLayout.addView(createTopLayout(context));
        linearLayout.addView(createBottomLayout(context));

        this.addView(linearLayout);
    }

    private Button createBottomLayout(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getPx(14));
        gradientDrawable.setColor(context.getResources().getColor(R.color.mihoyosdk_white));
        Button bottom = new Button(context);
        bottom.setBackground(gradientDrawable);
        LinearLayout.LayoutParams params;
        // The cancel button has the same 720-unit width as the panel above it, separated from it
        // by a 20-unit top margin.
        params = new LinearLayout.LayoutParams(
                getPx(720),
                getPx(88)
        );
        params.topMargin = getPx(20);
        bottom.setLayoutParams(params);
        bottom.setText(R.string.mihoyo_sdk_choose_file_upload_cancel);
        bottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        bottom.setTextColor(context.getResources().getColor(R.color.mihoyosdk_c3ffblue));
        bottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileChooserView.this.listener != null) {
                    FileChooserView.this.listener.onCancelClick();
                }
                // Hiding happens whether or not a listener exists, so the view closes itself after
                // any choice.
                FileChooserView.this.setVisibility(GONE);
            }
        });
        return bottom;
    }

    private LinearLayout createTopLayout(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getPx(14));
        gradientDrawable.setColor(context.getResources().getColor(R.color.mihoyosdk_white));

        LinearLayout top = new LinearLayout(context);
        // The panel has a fixed 334-unit height rather than wrap_content, so the title, 10-unit
        // margin, 124-unit camera row, divider and 128-unit photos row must fit inside it together
        // with the 43-unit top padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getPx(720),
                getPx(334)
        );
        top.setLayoutParams(params);
        top.setBackground(gradientDrawable);
        top.setOrientation(LinearLayout.VERTICAL);
        // Only left and top padding are set, so rows run to the panel's right edge and the divider
        // spans that full remaining width.
        top.setPadding(getPx(39), getPx(43), 0, 0);

        top.addView(createTitle(context));

        RelativeLayout camera = createChooseCameraLayout(context);
        top.addView(camera);
        top.addView(createDivider(context));

        RelativeLayout photos = createChoosePhotosLayout(context);
        top.addView(photos);

        // Handlers are attached after the rows are built and added; the whole row, not just its
        // icon or text, is the tap target.
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileChooserView.this.listener != null) {
                    FileChooserView.this.listener.onCameraClick();
                }
                FileChooserView.this.setVisibility(GONE);
            }
        });

        photos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileChooserView.this.listener != null) {
                    FileChooserView.this.listener.onPhotosClick();
                }
                FileChooserView.this.setVisibility(GONE);
            }
        });

        return top;
    }

    private TextView createTitle(Context context) {
        TextView textView = new TextView(context);
        textView.setText(R.string.mihoyo_sdk_choose_file_upload_way);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_gray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(params);
        return textView;
    }

    private RelativeLayout createChooseCameraLayout(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getPx(124)
        );
        params.topMargin = getPx(10);
        relativeLayout.setLayoutParams(params);

        ImageView icon = new ImageView(context);
        // Both axes are forced to 54 units, so the icon is square whatever the asset's
        // proportions. If the asset is missing, getDrawable returns null and the ImageView stays
        // empty.
        icon.setImageDrawable(DrawableUtils.getDrawable(context, "sdk/webview/camera_chooser.png", getPx(54), getPx(54)));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconParams);
        // The id is the anchor for the RIGHT_OF rule below, which is resolved among siblings in
        // this RelativeLayout; the photos row uses 101 inside its own RelativeLayout.
        icon.setId(100);
        relativeLayout.addView(icon);


        TextView textView = new TextView(context);
        textView.setText(R.string.mihoyo_sdk_choose_file_upload_camera);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_33black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Places the label 28 units to the right of the icon, vertically centered with it.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 100);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = getPx(28);
        textView.setLayoutParams(layoutParams);
        relativeLayout.addView(textView);
        return relativeLayout;
    }

    private View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.mihoyosdk_f5gray));
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, getPx(1))
        ));
        return divider;
    }

    private RelativeLayout createChoosePhotosLayout(Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // 128 units tall and, unlike the camera row, with no top margin, so it sits directly under
        // the divider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getPx(128)
        );
        relativeLayout.setLayoutParams(params);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(DrawableUtils.getDrawable(context, "sdk/webview/photos_chooser.png", getPx(54), getPx(54)));
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconParams);
        icon.setId(101);
        relativeLayout.addView(icon);


        TextView textView = new TextView(context);
        textView.setText(R.string.mihoyo_sdk_choose_file_upload_photos);
        textView.setTextColor(context.getResources().getColor(R.color.mihoyosdk_33black));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 101);
        layoutParams.leftMargin = getPx(28);
        textView.setLayoutParams(layoutParams);
        relativeLayout.addView(textView);

        return relativeLayout;
    }

    /**
     * Converts design units, where 750 equals the shorter edge of the full physical display
     * including system bars, into pixels. On a 1080×1920 screen getPx(720) = 720/750*1080 =
     * 1036.8, which becomes 1036; the display metrics are queried again on every call.
     */
    private int getPx(int in) {
        int result;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // The cast truncates toward zero. On a 720 px short edge, getPx(1) is 0, so the divider
        // asks for at least 1 px.
        result = (int) (in / 750.0f * Math.min(metrics.widthPixels, metrics.heightPixels));
        return result;
    }

    public void setFileChooserClickListener(FileChooserClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback runs before the view sets itself to GONE.
     */
    public interface FileChooserClickListener {
        void onCameraClick();
        void onPhotosClick();
        void onCancelClick();
    }
}
