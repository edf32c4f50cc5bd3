/*
 * Builds a centered alert card in code and fills it from the elements registered under
 * "Common.Alert" in ReplaceableUIManager. A vertical LinearLayout inside this RelativeLayout
 * stacks an optional close mark, a notice text, a confirm button and an optional "don't show
 * again" checkbox row. Element lookups by keys such as "Common.Alert.ConfirmButton" supply the
 * texts, visibility, checked state and default click actions. Colors come from the BaseInfo game
 * resource map, and image choices switch on the channel's game biz. Everything is built once in
 * the constructor, and the public setters then overwrite texts and listeners on those views.
 */
package com.torvinor.module.platform.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.platform.data.SDKData;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.torvinor.support.config.EnvConfig;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.sdk.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertLayout extends RelativeLayout {
    protected static final int EXT_AREA = 10;
    // 关闭按钮默认可见
    private Boolean mCloseBtnVisable = true;
    private TextView mTipsText;
    private ImageView mNoMoreTipCheckBox;
    private MainStyleButton mConfirmButton;
    /**
     * The 64x64 tap area around the close image; it stays null when the close element is hidden,
     * which is why setCloseListener checks it.
     */
    private RelativeLayout delete;

    public AlertLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Replaces the listener set in init, so after this call the confirm element's invocation no
     * longer runs on click.
     */
    public void setClickListener(OnClickListener listener) {
        mConfirmButton.setOnClickListener(listener);
    }

    /**
     * Replaces the close element's invocation; does nothing when the close row was never built.
     */
    public void setCloseListener(OnClickListener listener) {
        if (delete != null) {
            delete.setOnClickListener(listener);
        }
    }

    /**
     * Null or empty text is ignored, leaving the notice text init took from the element.
     */
    public void setTipsText(String text) {
        if (!TextUtils.isEmpty(text) && mTipsText != null) {
            mTipsText.setText(text);
        }
    }

    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text) && mConfirmButton != null) {
            mConfirmButton.setText(text);
        }
    }

    public void setCloseBtnVisable(Boolean visable) {
        mCloseBtnVisable = visable;
    }

    /**
     * Builds the whole view tree once, in order: card, close row, notice, confirm button, checkbox
     * row, then font; the child order here is the on-screen top-to-bottom order.
     */
    private void init() {
        LinearLayout ly = new LinearLayout(this.getContext());
        ly.setOrientation(LinearLayout.VERTICAL);
        // Padding is asymmetric on purpose: the notice adds margins 45 left and 65 right, giving
        // 30+45=75 and 10+65=75 from the card edges; the button adds 20 right, giving 30 and
        // 10+20=30.
        ly.setPadding(getPx(30), 0, getPx(10), getPx(40));
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // When the nine-patch asset cannot be loaded, the card falls back to a plain white rounded
        // rectangle with a corner radius of 4 design pixels.
        Drawable bg = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg_two.9.png");
        if (bg == null) {
            ly.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4f)));
        } else {
            ly.setBackgroundDrawable(bg);
        }
        ly.setLayoutParams(layoutParams);
        // 关闭按钮
        mCloseBtnVisable = getVisable("Common.Alert.CloseButton");
        // The element's visibility decides whether the close row exists at all; it cannot be shown
        // later.
        if (mCloseBtnVisable) {
            ly.addView(createDeleteView());
        }
        // tips
        ly.addView(createTextView());
        // 确定按钮
        mConfirmButton = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78f));
        // Fixed 78-pixel-high button, 40 design pixels below the notice text.
        btnLayoutParams.topMargin = ScreenUtils.getDesignPx(getContext(), 40f);
        btnLayoutParams.rightMargin = getPx(20);
        mConfirmButton.setLayoutParams(btnLayoutParams);
        mConfirmButton.setText(getText("Common.Alert.ConfirmButton"));
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Default confirm action: the element's invocation gets an empty JSON object and
                // no callback.
                getInvocation("Common.Alert.ConfirmButton").invoke(new JSONObject(), null);
            }
        });
        ly.addView(mConfirmButton);
        // For the "bh3_cn" game biz, the button's background becomes a normal/pressed nine-patch
        // selector instead of the MainStyleButton default.
        if (isBh3()) {
            mConfirmButton.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two.9.png")
                    , DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_two_pressed.9.png")));
        }
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // An empty or absent color string keeps the button's own text color; otherwise the parsed
        // value is cast to an ARGB int.
        if (!TextUtils.isEmpty(gameResource.get("mainStyleBtnColor"))) {
            mConfirmButton.setTextColor((int) StringUtils.str2Hex(gameResource.get("mainStyleBtnColor")));
        }
        // 不再提示
        if (getElementsManager().getElement("Common.Alert.CheckBox").getVisible()) {
            ly.addView(initCheckBox());
        }
        // The card is attached only after all of its children exist.
        addView(ly);
        // 设置字体
        String path = BaseInfo.Companion.getInstance().getFontsPath(getContext());
        // The font is applied after addView, so the full tree under this view is in place; any
        // failure is only logged and the default typeface stays.
        if (!TextUtils.isEmpty(path)) {
            try {
                Tools.applyFont(this, path, Tools.createTypeface(getContext(), path));
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private RelativeLayout createDeleteView() {
        RelativeLayout rl = new RelativeLayout(this.getContext());
        final LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setLayoutParams(rlParams);

        delete = new RelativeLayout(getContext());
        // 0xffffff has a zero alpha byte, so the tap area's background is fully transparent.
        delete.setBackgroundColor(0xffffff);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(getPx(64), getPx(64));
        // Right-aligned inside a full-width row, which puts the close mark at the card's top-right
        // corner.
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getInvocation("Common.Alert.CloseButton").invoke(new JSONObject(), null);
            }
        });
        delete.setLayoutParams(btnParams);
        ImageView btnImage = new ImageView(getContext());
        // The "bh3_cn" game biz gets the gray close image; others get the default one, both drawn
        // at 24x24.
        if (isBh3()) {
            btnImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close_gray.png"
                    , getPx(24), getPx(24)));
        } else {
            btnImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/image/common/close.png"
                    , getPx(24), getPx(24)));
        }
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(getPx(24), getPx(24));
        imageParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        btnImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btnImage.setLayoutParams(imageParam);
        delete.addView(btnImage);
        rl.addView(delete);
        return rl;
    }

    private TextView createTextView() {
        int padding = getPx(45);
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.leftMargin = padding;
        textLayoutParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(textLayoutParams);
        // The size is given in raw pixels after scaling the design size, so the system font-scale
        // setting does not enlarge it.
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        mTipsText.setText(getText("Common.Alert.Notice"));
        mTipsText.setTextColor(0xff333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // Only the key's presence is checked, so any entry under "all_noticeColor" replaces the
        // default dark gray 0xff333333.
        if (gameResource.containsKey("all_noticeColor")) {
            mTipsText.setTextColor((int) StringUtils.str2Hex(gameResource.get("all_noticeColor")));
        }
        return mTipsText;
    }

    private ViewGroup initCheckBox() {
        LinearLayout linear = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParam.topMargin = ScreenUtils.getDesignPx(getContext(), 15f);
        linearParam.rightMargin = getPx(20);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER);
        linear.setLayoutParams(linearParam);

        // Design-unit insets: a 40x50 box minus 6 on each side and 13 top and bottom leaves 28x24,
        // so the 24x24 check image fits without scaling vertically.
        final int sidePadding = 6;
        final int top = 13;
        mNoMoreTipCheckBox = new ImageView(getContext());
        final LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(
                getPx(40), getPx(50));
        mNoMoreTipCheckBox.setPadding(getPx(sidePadding), getPx(top), getPx(sidePadding), getPx(top));
        mNoMoreTipCheckBox.setLayoutParams(checkBoxLayoutParams);
        checkBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The image switches between the unselected and selected drawables by the view's selected
        // state, which acts as the checkbox value.
        mNoMoreTipCheckBox.setImageDrawable(DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/image/common/unselected.png"
                        , getPx(24), getPx(24)),
                DrawableUtils.getDrawable(getContext(), "sdk/image/common/selected.png"
                        , getPx(24), getPx(24))));
        mNoMoreTipCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is toggled before reporting, so the JSON "checked" value is the new
                // state.
                mNoMoreTipCheckBox.setSelected(!mNoMoreTipCheckBox.isSelected());
                try {
                    JSONObject json = new JSONObject();
                    json.put("checked", mNoMoreTipCheckBox.isSelected());
                    getInvocation("Common.Alert.CheckBox").invoke(json, null);
                } catch (JSONException e) {
                    // ignore
                }
            }
        });
        linear.addView(mNoMoreTipCheckBox);
        // The initial state comes from the element; setSelected does not trigger the click
        // listener, so nothing is reported here.
        boolean checked = getElementsManager().getElement("Common.Alert.CheckBox").isChecked();
        mNoMoreTipCheckBox.setSelected(checked);
        TextView text = new TextView(getContext());
        text.setTextColor(0xff333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        if (gameResource.containsKey("all_checkboxColor")) {
            text.setTextColor((int) StringUtils.str2Hex(gameResource.get("all_checkboxColor")));
        }

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        text.setPadding(0, getPx(8), 0, getPx(8));
        text.setLayoutParams(textParams);
        text.setText(getElementsManager().getElement("Common.Alert.CheckBox").getText());
        linear.addView(text);
        return linear;
    }

    private int getPx(int pixel) {
        return ScreenUtils.getDesignPx(getContext(), pixel);
    }


    /**
     * Looks the manager up again on every call rather than caching it.
     */
    protected IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Alert").elementsManager();
    }


    protected String getText(String key) {
        return getElementsManager().getElement(key).getText();
    }

    protected Boolean getVisable(String key) {
        return getElementsManager().getElement(key).getVisible();
    }

    protected Function2<JSONObject, INormalCallback, Unit> getInvocation(String key) {
        return getElementsManager().getElement(key).getInvocation();
    }

    /**
     * A missing channel config counts as not "bh3_cn".
     */
    private Boolean isBh3() {
        EnvConfig envConfig = SDKData.Companion.getInstance().getChannelParams();
        return envConfig == null ? false : "bh3_cn".equals(envConfig.getGameBiz());
    }
}
