/*
 * The whole card is built in init from the elements of the replaceable UI "Combo.OverseaProtocol".
 * Each view takes its element's text and visibility at build time, while a click looks the element
 * up again and calls its invocation. The boxes are kept in two lists: boxes drives the select-all
 * logic and requiredBoxes drives the accept check. Both are filtered by visibility, so a hidden
 * box never blocks accept or select-all. allBox is assigned before the agreement rows are built,
 * and their listeners write to it. The language's font is applied last.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 * The oversea agreement card, built like ProtocolLayout from the "Combo.OverseaProtocol" elements:
 * title, notice, an "accept all" box, then one row per agreement (box, tip, link, required or
 * optional label; the marketing row only when its elements are visible), and refuse / accept.
 * Each part shows its element's text and visibility. Accept goes through only with every visible
 * required box (user agreement, privacy) ticked; otherwise the "Common.Toast" UI asks for them.
 */
class OverseaProtocolLayout(context: Context) : RelativeLayout(context) {

    /**
     * Fetched once, when the layout is constructed. Every element lookup, including those made at
     * click time, goes through this manager.
     */
    private val elements: IElementsManager =
        ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol").elementsManager()

    /**
     * Colour overrides keyed by names such as "titleColor". A missing or empty entry falls back to
     * the default given to color().
     */
    private val resource = Resources.gameResource

    /**
     * Every agreement box in row order; allBox itself is not included.
     */
    private val boxes = ArrayList<CheckBox>()

    /**
     * Only the user agreement and privacy boxes; the marketing box is never required.
     */
    private val requiredBoxes = ArrayList<CheckBox>()

    private lateinit var allBox: CheckBox

    init {
        // The outer RelativeLayout wraps its content, and the card is centred inside it by
        // CENTER_IN_PARENT.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val parent = LinearLayout(context)
        parent.orientation = LinearLayout.VERTICAL
        // The card is 642 wide in portrait and 794 in landscape, both design values converted by
        // px.
        val params = LayoutParams(px(if (ScreenUtils.isPortrait(context)) 642 else 794), LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_IN_PARENT)
        parent.layoutParams = params
        parent.background = DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
        parent.setPadding(px(46), px(60), px(46), px(50))

        // -0xcccccd is 0xFF333333 as a signed Int; written as 0xFF333333, the Kotlin literal would
        // be a Long. Likewise -0xff3c01 is 0xFF00C3FF, -0x666667 is 0xFF999999, and -0x1 is
        // 0xFFFFFFFF.
        parent.addView(text("Combo.OverseaProtocol.Title", 32, "titleColor", -0xcccccd).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
        parent.addView(text("Combo.OverseaProtocol.Notice", 28, "tipsColor", -0xcccccd))

        allBox = box("Combo.OverseaProtocol.AgreeAllCheckBox")
        allBox.setOnClickListener {
            // checked is read once before the loop. Setting each box fires its listener, which
            // recomputes allBox. allBox can flip to false mid-loop while some boxes are still
            // unticked, but the last box leaves it matching checked.
            val checked = allBox.isChecked
            boxes.filter { it.visibility == View.VISIBLE }.forEach { it.isChecked = checked }
        }
        parent.addView(row(allBox, "Combo.OverseaProtocol.AgreeAllTip"))
        parent.addView(agreementRow("AgreeUserAgreement", "UserAgreementHyperLink", "UserAgreementOptionalTip", true))
        parent.addView(agreementRow("AgreeUserPrivacy", "UserPrivacyHyperLink", "UserPrivacyOptionalTip", true))
        parent.addView(agreementRow("AgreeMarketing", "MarketingHyperLink", "MarketingOptionalTip", false))
        parent.addView(buttons())
        addView(parent)
        setFont()
    }

    /**
     * A box with its tip, the agreement's link and its label. A ticked box is reported to its
     * element as {"checked": true|false}.
     */
    private fun agreementRow(name: String, link: String, label: String, required: Boolean): View {
        // Ids are derived from name. For example, "AgreeUserAgreement" gives
        // "Combo.OverseaProtocol.AgreeUserAgreementCheckBox", and its tip is
        // "Combo.OverseaProtocol.AgreeUserAgreementTip".
        val box = box("Combo.OverseaProtocol.${name}CheckBox")
        boxes.add(box)
        if (required) {
            requiredBoxes.add(box)
        }
        // Fires both for user clicks and for allBox's loop, so the element hears every change to
        // its box.
        box.setOnCheckedChangeListener { _, checked ->
            invoke("Combo.OverseaProtocol.${name}CheckBox", JSONObject().put("checked", checked))
            // all() is true on an empty list. With user and privacy ticked and marketing hidden,
            // allBox becomes ticked.
            allBox.isChecked = boxes.filter { it.visibility == View.VISIBLE }.all { it.isChecked }
        }
        val row = row(box, "Combo.OverseaProtocol.${name}Tip")
        val linkView = text("Combo.OverseaProtocol.$link", 26, "linkTextColor", -0xff3c01)
        // The link click sends an empty object, and the element's invocation acts on it.
        linkView.setOnClickListener { invoke("Combo.OverseaProtocol.$link", JSONObject()) }
        row.addView(linkView)
        row.addView(text("Combo.OverseaProtocol.$label", 26, "tipsColor", -0x666667))
        return row
    }

    /**
     * The box and its tip; tapping the tip ticks the box.
     */
    private fun row(box: CheckBox, tip: String): LinearLayout {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(0, px(16), 0, 0)
        row.addView(box)
        val tipView = text(tip, 26, "tipsColor", -0xcccccd)
        // performClick on a CheckBox toggles it and runs its click listener, so tapping the allBox
        // row's tip also ticks or unticks every visible box.
        tipView.setOnClickListener { box.performClick() }
        row.addView(tipView)
        return row
    }

    private fun box(id: String): CheckBox {
        val box = CheckBox(context)
        // Only visibility comes from the element; a box has no text of its own, because its label
        // is the tip beside it.
        box.visibility = if (elements.getElement(id).visible) View.VISIBLE else View.GONE
        return box
    }

    private fun text(id: String, size: Int, colorKey: String, defaultColor: Int): TextView {
        val element = elements.getElement(id)
        val view = TextView(context)
        view.text = element.text
        view.visibility = if (element.visible) View.VISIBLE else View.GONE
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(size).toFloat())
        view.setTextColor(color(colorKey, defaultColor))
        view.setPadding(px(8), px(8), px(8), 0)
        return view
    }

    private fun buttons(): LinearLayout {
        val row = LinearLayout(context)
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px(80))
        params.topMargin = px(50)
        row.layoutParams = params
        // Refuse goes to its element without any box check.
        row.addView(button("Combo.OverseaProtocol.RefuseButton", "refuseBottomColor", -0xff3c01, "btn_frame") {
            invoke("Combo.OverseaProtocol.RefuseButton", JSONObject())
        })
        row.addView(button("Combo.OverseaProtocol.AcceptButton", "acceptBottomColor", -0x1, "btn") {
            // all() is true on an empty list, so when both required boxes are hidden, accept goes
            // through at once.
            if (requiredBoxes.filter { it.visibility == View.VISIBLE }.all { it.isChecked }) {
                invoke("Combo.OverseaProtocol.AcceptButton", JSONObject())
            } else {
                // In this case nothing is sent to the accept element, and the card stays open.
                ReplaceableUIManager.showUserInterface("Common.Toast")
            }
        })
        return row
    }

    private fun button(id: String, colorKey: String, defaultColor: Int, image: String, onClick: () -> Unit): Button {
        val element = elements.getElement(id)
        val button = Button(context)
        // Removing the state-list animator keeps the button from changing elevation on press, so
        // only the nine-patch background marks its state.
        button.stateListAnimator = null
        // Width 0 with weight 1 splits the row. Each button has 14 on both sides, leaving 28
        // between two visible buttons.
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        params.leftMargin = px(14)
        params.rightMargin = px(14)
        button.layoutParams = params
        button.text = element.text
        button.visibility = if (element.visible) View.VISIBLE else View.GONE
        button.setTextColor(color(colorKey, defaultColor))
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(28).toFloat())
        val normal = DrawableUtils.getNineDrawable(context, "sdk/image/common/$image.9.png")
        val pressed = DrawableUtils.getNineDrawable(context, "sdk/image/common/${image}_pressed.9.png")
        // Without a _pressed image the plain drawable is used, so that button shows no pressed
        // look.
        button.background = if (pressed != null) DrawableUtils.newSelector(normal, pressed) else normal
        button.setOnClickListener { onClick() }
        return button
    }

    /**
     * The element is looked up again at click time, so a replaced element's action runs.
     */
    private fun invoke(id: String, json: JSONObject) {
        // The invocation receives the JSON, and null as its second argument.
        elements.getElement(id).invocation.invoke(json, null)
    }

    private fun color(key: String, default: Int): Int =
        if (TextUtils.isEmpty(resource[key])) default else StringUtils.str2Hex(resource[key]).toInt()

    /**
     * Sizes here use ScreenUtils.getRealPx, unlike the platform views, which use getDesignPx.
     */
    private fun px(designPx: Int): Int = ScreenUtils.getRealPx(context, designPx)

    private fun setFont() {
        try {
            // The font file is named after the language. For example, language "en" loads "en.ttf"
            // under getFontParentPath.
            val path = getFontParentPath(context) + UAContext.language + ".ttf"
            Tools.applyFont(this, path, Tools.createTypeface(context, path), null)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }
}
