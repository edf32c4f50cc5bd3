/*
 * Builds the confirmation card in code as a centered vertical panel holding an optional notice
 * title and an optional row of two buttons. Whether each part appears depends on the visibility of
 * elements from ReplaceableUIManager's "Common.Confirm" interface, and those elements also supply
 * the texts and click actions. Colors and the reread button image can be overridden through
 * Resources.gameResource. Otherwise built-in colors and bundled nine-patch assets are used. Once
 * all children exist, a font chosen by UAContext.language is applied to the whole tree.
 */
package com.torvinor.module.ua.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools.checkElementVisibility
import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.userpermission.internal.view.WordWrapTextView
import com.landaRen.sdk.utils.DrawableUtils.getDrawable
import com.landaRen.sdk.utils.DrawableUtils.getNineDrawable
import com.landaRen.sdk.utils.DrawableUtils.newSelector
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils.getRealPx
import com.landaRen.support.utils.StringUtils.str2Hex
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class ConfirmLayout(context: Context) : RelativeLayout(context) {
    init {
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        val parent = createParent()
        // The elements are fetched once and passed to each builder, so the texts and click
        // handlers come from the same manager.
        val contentElements = ReplaceableUIManager
            .getInterfaceEvent("Common.Confirm")
            .elementsManager()
        // The title is added only when the notice element is visible; a null manager hides it.
        if (checkElementVisibility(contentElements, "Common.Confirm.Notice")) {
            parent.addView(createTitle(contentElements))
        }
        // Both buttons must be visible, or the whole row is left out rather than just one button.
        if (checkElementVisibility(
                contentElements, "Common.Confirm.LeftButton",
                "Common.Confirm.RightButton"
            )
        ) {
            parent.addView(createTwoButton(contentElements))
        }
        addView(parent)
        // This runs last so that the title and buttons already exist when the font is applied from
        // this root.
        setFont()
    }

    private fun createParent(): ViewGroup {
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        // The card is 560 real px wide and centered in this layout.
        val parentLP = LayoutParams(
            getRealPx(context, 560),
            LayoutParams.WRAP_CONTENT
        )
        parentLP.addRule(CENTER_IN_PARENT)
        parent.layoutParams = parentLP

        val parentBackground = getDrawable(
            context, "sdk/image/common/bg_two.9.png"
        )
        // The background is set only if the asset loads; otherwise the panel keeps its default
        // background.
        if (parentBackground != null) {
            parent.background = parentBackground
        }

        val px30 = getRealPx(context, 30)
        // The padding is 30 px on each side, 70 px on top and 0 px at the bottom. The bottom gap
        // comes from the button row's 44 px margin, so without buttons the card ends right after
        // the title.
        parent.setPadding(
            px30,
            getRealPx(context, 70),
            px30,
            0
        )
        return parent
    }

    private fun createTitle(elementsManager: IElementsManager): TextView {
        val title = WordWrapTextView(context)
        title.text = elementsManager.getElement("Common.Confirm.Notice").text
        // The size is given in raw pixels from getRealPx, so text scales with the same function as
        // the layout dimensions.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(context, 28).toFloat())
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_HORIZONTAL
        title.layoutParams = lp
        title.gravity = Gravity.CENTER_HORIZONTAL
        val gameResource = Resources.gameResource
        // A non-empty gameResource value is parsed with str2Hex and used as the color Int. A
        // missing or empty value falls back to the built-in constant.
        if (!TextUtils.isEmpty(gameResource["confirmTitleColor"])) {
            title.setTextColor(
                str2Hex(gameResource["confirmTitleColor"]).toInt()
            )
        } else {
            title.setTextColor(-0xcccccd)
        }
        return title
    }

    @SuppressLint("RtlHardcoded")
    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val buttonParent = LinearLayout(context)
        // The row is 80 px high, with 60 px above it and 44 px below.
        val parentLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getRealPx(context, 80)
        )
        parentLP.topMargin = getRealPx(context, 60)
        parentLP.bottomMargin = getRealPx(context, 44)
        buttonParent.layoutParams = parentLP

        val btnClose = Button(context)
        // Clearing the animator removes the platform Button's default press animation, so only the
        // nine-patch selector shows state.
        btnClose.stateListAnimator = null
        // Both buttons have weight 1, so the row is split evenly. The 9 px inner margins on each
        // button leave an 18 px gap between them.
        val btnCloseLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
        )
        btnCloseLP.rightMargin = getRealPx(context, 9)
        btnClose.layoutParams = btnCloseLP
        btnClose.text = elementsManager.getElement("Common.Confirm.LeftButton").text
        val gameResource = Resources.gameResource
        // The left button takes its color from the "confirmExitColor" key, parsed the same way as
        // the title color.
        if (!TextUtils.isEmpty(gameResource["confirmExitColor"])) {
            btnClose.setTextColor(
                str2Hex(gameResource["confirmExitColor"]).toInt()
            )
        } else {
            btnClose.setTextColor(-0xff3c01)
        }
        btnClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRealPx(context, 28).toFloat())
        btnClose.gravity = Gravity.CENTER
        val btnClosePressedBG = getNineDrawable(
            context, "sdk/image/common/btn_frame_pressed.9.png"
        )
        val btnCloseBG = getNineDrawable(
            context, "sdk/image/common/btn_frame.9.png"
        )
        // A pressed-state selector is used only if the pressed asset loaded; otherwise the plain
        // frame is used for every state.
        btnClose.background = if (btnClosePressedBG != null) newSelector(btnCloseBG, btnClosePressedBG) else btnCloseBG
        // The click does not close the dialog here; it only calls the element's invocation with an
        // empty JSONObject and null.
        btnClose.setOnClickListener {
            elementsManager.getElement("Common.Confirm.LeftButton").invocation.invoke(JSONObject(), null)
        }
        buttonParent.addView(btnClose)

        val btnConfirm = Button(context)
        btnConfirm.stateListAnimator = null
        val btnConfirmLP = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
        )
        btnConfirmLP.leftMargin = getRealPx(context, 9)
        btnConfirm.layoutParams = btnConfirmLP
        // The right button reads its color override from "confirmRereadColor".
        if (!TextUtils.isEmpty(gameResource["confirmRereadColor"])) {
            btnConfirm.setTextColor(
                str2Hex(gameResource["confirmRereadColor"]).toInt()
            )
        } else {
            btnConfirm.setTextColor(-1)
        }
        btnConfirm.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getRealPx(context, 28).toFloat()
        )
        btnConfirm.gravity = Gravity.CENTER
        val nineDrawableSelected = getNineDrawable(
            context,
            "sdk/image/common/btn_pressed.9.png"
        )
        var nineDrawable = getNineDrawable(
            context,
            "sdk/image/common/btn.9.png"
        )
        // A custom image path replaces the bundled btn.9.png only if that image actually loads.
        val rereadButtonPath = gameResource["confirmRereadBtn"]
        if (!rereadButtonPath.isNullOrEmpty()) {
            val customRereadDrawable = getNineDrawable(
                context,
                gameResource["confirmRereadBtn"]
            )
            if (customRereadDrawable != null) {
                nineDrawable = customRereadDrawable
            }
        }
        if (nineDrawableSelected != null) {
            nineDrawable = newSelector(
                nineDrawable,
                nineDrawableSelected
            )
        }
        btnConfirm.background = if (nineDrawableSelected != null) newSelector(nineDrawable, nineDrawableSelected) else nineDrawable
        btnConfirm.setOnClickListener {
            elementsManager.getElement("Common.Confirm.RightButton").invocation.invoke(JSONObject(), null)
        }
        btnConfirm.text = elementsManager.getElement("Common.Confirm.RightButton").text
        buttonParent.addView(btnConfirm)
        return buttonParent
    }

    /**
     * The font path is the parent path followed by the language and ".ttf", so language "en" gives
     * "<parent>en.ttf".
     */
    private fun setFont() {
        try {
            Tools.applyFont(
                this,
                getFontParentPath(context) + UAContext.language + ".ttf",
                Tools.createTypeface(
                    context,
                    getFontParentPath(context) + UAContext.language + ".ttf"
                ),
                null
            )
        } catch (e: Exception) {
            // Any failure, such as a missing font file, is logged and swallowed so that building
            // the layout still completes.
            LogUtils.d(e.message)
        }
    }
}
