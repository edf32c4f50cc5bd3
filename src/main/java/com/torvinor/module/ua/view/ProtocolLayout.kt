/*
 * Builds a centered agreement card with three sections: a title, notice text with tappable links,
 * and a row with refuse and accept buttons. Each section is added only when the "Combo.Protocol"
 * element manager reports it visible. All texts and click actions come from that manager's
 * elements. Colors come from Resources.gameResource keys, with fixed fallbacks when a key is
 * empty. The notice is formatted with the four link texts, and each link text is then found in the
 * result and given a clickable, resized span. The font for the current language is applied last,
 * once the whole view tree exists.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.Resources
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class ProtocolLayout(context: Context) : RelativeLayout(context) {

    init {
        create()
    }

    private fun create() {

        // The root only wraps its content. The card inside sets its own width and centers itself
        // through CENTER_IN_PARENT.
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        val parent = createParent()

        // One manager is fetched here and passed to every builder, so all text lookups and click
        // invocations go through the same element set.
        val elementsManager = ReplaceableUIManager.getInterfaceEvent("Combo.Protocol").elementsManager()
        //标题
        if (UPTools.checkElementVisibility(elementsManager, "Combo.Protocol.Title")) {
            parent.addView(createTitle(elementsManager))
        }

        //协议通知/链接
        if (UPTools.checkElementVisibility(
                elementsManager,
                "Combo.Protocol.Notice",
                "Combo.Protocol.UserAgreementHyperLink",
                "Combo.Protocol.UserPrivacyHyperLink",
                "Combo.Protocol.MinorsHyperLink",
                "Combo.Protocol.ThirdPrivacyHyperLink"
            )
        ) {
            parent.addView(createTips(elementsManager))
        }

        // Both buttons share one row, so they are shown or hidden as a unit. createTwoButton
        // always builds both buttons.
        if (UPTools.checkElementVisibility(elementsManager, "Combo.Protocol.AcceptButton", "Combo.Protocol.RefuseButton")) {
            parent.addView(createTwoButton(elementsManager))
        }

        addView(parent)

        // This runs after addView(parent), so the font is applied to a tree that already holds the
        // title, tips and buttons.
        setFont()
    }

    private fun createParent(): ViewGroup {
        val verticalLayout = LinearLayout(context)
        verticalLayout.orientation = LinearLayout.VERTICAL

        val isPortrait = ScreenUtils.isPortrait(context)

        // The card width is given in design units, 642 in portrait and 794 in landscape, and then
        // converted to pixels.
        val width = ScreenUtils.getRealPx(context, if (isPortrait) 642 else 794)

        val params = RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        verticalLayout.layoutParams = params
        verticalLayout.background = DrawableUtils.getDrawable(context, "sdk/image/common/bg.9.png")
        // The bottom padding is 0. When the button row is present, its 50-unit bottom margin
        // supplies the space below the content.
        verticalLayout.setPadding(
            ScreenUtils.getRealPx(context, 46),
            ScreenUtils.getRealPx(context, 60),
            ScreenUtils.getRealPx(context, 46),
            0
        )
        return verticalLayout
    }

    /**
     * 标题
     */
    private fun createTitle(elementsManager: IElementsManager): TextView {
        val title = TextView(context)
        title.text = elementsManager.getElement("Combo.Protocol.Title").text
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 32).toFloat())

        val layoutParam = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL
        title.layoutParams = layoutParam
        title.gravity = Gravity.CENTER_HORIZONTAL
        val resource = Resources.gameResource
        // A missing or empty "titleColor" falls back to a fixed color. A present value is parsed
        // by StringUtils.str2Hex and converted with toInt().
        if (!TextUtils.isEmpty(resource["titleColor"])) {
            title.setTextColor(StringUtils.str2Hex(resource["titleColor"]).toInt())
        } else {
            title.setTextColor(-0xcccccd)
        }
        return title
    }

    /**
     * 提示说明
     */
    private fun createTips(elementsManager: IElementsManager): TextView {
        val tips = TextView(context)
        val resource = Resources.gameResource
        if (!TextUtils.isEmpty(resource["tipsColor"])) {
            tips.setTextColor(StringUtils.str2Hex(resource["tipsColor"]).toInt())
        } else {
            tips.setTextColor(-0xcccccd)
        }
        val notice = elementsManager.getElement("Combo.Protocol.Notice").text
        val eula = elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").text
        val privacy = elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").text
        val minors = elementsManager.getElement("Combo.Protocol.MinorsHyperLink").text
        val third = elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").text

        // The notice text is used as a format pattern. Its arguments come in the order: agreement,
        // privacy, minors, third-party. Java's String.format ignores extra arguments, so a pattern
        // with fewer placeholders simply drops the rest. For example, "Read %s and %s" with
        // "Terms" and "Privacy" yields "Read Terms and Privacy".
        val content = String.format(notice.toString(), eula, privacy, minors, third)

        val spanContent = SpannableStringBuilder(content)
        // Each span is placed by searching the formatted text. A link text that is empty, or not
        // found there, gets no span but still appears as plain text.
        hyperlink(content, spanContent, eula.toString()) {
            // A fresh empty JSONObject is passed on every tap, and the element's invocation
            // decides what the tap does.
            elementsManager.getElement("Combo.Protocol.UserAgreementHyperLink").invocation.invoke(JSONObject(), null)
        }
        hyperlink(content, spanContent, privacy.toString()) {
            elementsManager.getElement("Combo.Protocol.UserPrivacyHyperLink").invocation.invoke(JSONObject(), null)
        }
        hyperlink(content, spanContent, minors.toString()) {
            elementsManager.getElement("Combo.Protocol.MinorsHyperLink").invocation.invoke(JSONObject(), null)
        }
        hyperlink(content, spanContent, third.toString()) {
            elementsManager.getElement("Combo.Protocol.ThirdPrivacyHyperLink").invocation.invoke(JSONObject(), null)
        }
        tips.text = spanContent
        // Without LinkMovementMethod, the ClickableSpans would still be drawn but would never
        // receive taps.
        tips.movementMethod = LinkMovementMethod.getInstance()
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())

        val layoutParam = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParam.leftMargin = ScreenUtils.getRealPx(context, 14)
        layoutParam.rightMargin = ScreenUtils.getRealPx(context, 14)
        tips.layoutParams = layoutParam
        return tips
    }

    /**
     * 处理超链接
     *
     * @param noticeContent 完整的字符串
     * @param spanContent   用于添加超链接的 接收器
     * @param hyperLinkString    超链接文字
     */
    private fun hyperlink(noticeContent: String, spanContent: SpannableStringBuilder, hyperLinkString: String, block: () -> Unit) {
        // Empty inputs return here, before any span object is built.
        if (TextUtils.isEmpty(noticeContent) || TextUtils.isEmpty(hyperLinkString)) {
            return
        }
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                block.invoke()
            }

            // This runs on each draw, so the link color is reread from Resources.gameResource
            // every time rather than fixed when the view is built.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val resource = Resources.gameResource
                if (!TextUtils.isEmpty(resource["linkTextColor"])) {
                    ds.color = StringUtils.str2Hex(resource["linkTextColor"]).toInt()
                } else {
                    ds.color = -0xff3c01
                }
                ds.isUnderlineText = false // 去掉下划线
            }
        }

        val index = noticeContent.indexOf(hyperLinkString)
        if (index >= 0) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their
            // edges. The size span repeats the 28-unit tips size over the link range.
            spanContent.setSpan(clickableSpan, index, index + hyperLinkString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanContent.setSpan(
                AbsoluteSizeSpan(ScreenUtils.getRealPx(context, 28)),
                index,
                index + hyperLinkString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun createTwoButton(elementsManager: IElementsManager): LinearLayout {
        val twoButton = LinearLayout(context)
        // The row is 80 units tall, with a 60-unit margin above it and a 50-unit margin below.
        val paramTwo = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getRealPx(context, 80))

        paramTwo.topMargin = ScreenUtils.getRealPx(context, 60)
        paramTwo.leftMargin = ScreenUtils.getRealPx(context, 14)
        paramTwo.rightMargin = ScreenUtils.getRealPx(context, 14)
        paramTwo.bottomMargin = ScreenUtils.getRealPx(context, 50)
        twoButton.layoutParams = paramTwo

        val refuseButton = Button(context)
        // Clearing stateListAnimator removes the platform's default press elevation animation, so
        // only the background selector shows the pressed state.
        refuseButton.stateListAnimator = null
        // Both buttons have weight 1, so they split the row equally. Their 14-unit inner margins
        // add up to a 28-unit gap between them.
        val layoutParam = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
        layoutParam.rightMargin = ScreenUtils.getRealPx(context, 14)
        refuseButton.layoutParams = layoutParam
        refuseButton.text = elementsManager.getElement("Combo.Protocol.RefuseButton").text
        val resource = Resources.gameResource
        if (!TextUtils.isEmpty(resource["refuseBottomColor"])) {
            refuseButton.setTextColor(StringUtils.str2Hex(resource["refuseBottomColor"]).toInt())
        } else {
            refuseButton.setTextColor(-0xff3c01)
        }
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        refuseButton.gravity = Gravity.CENTER
        val buttonPressBg = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
        var buttonBg = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame.9.png")
        // If the pressed image cannot be loaded, the plain frame is used alone and the button
        // shows no pressed look.
        if (buttonPressBg != null) {
            buttonBg = DrawableUtils.newSelector(buttonBg, buttonPressBg)
        }
        refuseButton.background = buttonBg
        refuseButton.setOnClickListener {
            elementsManager.getElement("Combo.Protocol.RefuseButton").invocation.invoke(JSONObject(), null)
        }
        // Refuse is added first, so it sits on the left and accept sits on the right.
        twoButton.addView(refuseButton)

        val acceptButton = Button(context)
        acceptButton.stateListAnimator = null
        val acceptLayoutParam = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
        acceptLayoutParam.leftMargin = ScreenUtils.getRealPx(context, 14)
        acceptButton.layoutParams = acceptLayoutParam
        if (!TextUtils.isEmpty(resource["acceptBottomColor"])) {
            acceptButton.setTextColor(StringUtils.str2Hex(resource["acceptBottomColor"]).toInt())
        } else {
            // The accept button falls back to a different default text color than the refuse
            // button.
            acceptButton.setTextColor(-0x1)
        }
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getRealPx(context, 28).toFloat())
        acceptButton.gravity = Gravity.CENTER

        var acceptPressBg = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
        var acceptBg = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn.9.png")
        if (acceptPressBg != null) {
            acceptBg = DrawableUtils.newSelector(acceptBg, acceptPressBg)
        }
        acceptButton.background = acceptBg
        acceptButton.text = elementsManager.getElement("Combo.Protocol.AcceptButton").text
        acceptButton.setOnClickListener {
            elementsManager.getElement("Combo.Protocol.AcceptButton").invocation.invoke(JSONObject(), null)
        }
        twoButton.addView(acceptButton)
        return twoButton
    }

    private fun setFont() {
        try {
            // The file is named after the current language, so "en" gives a path ending in
            // "en.ttf". Any failure is only logged, and the default font stays.
            val assetPath = getFontParentPath(context) + UAContext.language + ".ttf"
            val newTypeface = Tools.createTypeface(context, assetPath)
            Tools.applyFont(this, assetPath, newTypeface, null)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }
}
