/*
 * Builds an agreement consent dialog as a RelativeLayout. A fixed-width, centered vertical panel
 * holds a scrollable column with a title, body text, a hint, two tappable link lines and a
 * refuse/accept button row. Text comes from UPTools strings, picked by whether this is an update.
 * Colors come from the handler's gameResource map, with fixed fallbacks, and images come from
 * paths built from type. Every size goes through getPx, which scales it by the shorter display
 * side. Taps are passed to an ActionListener that is set afterwards with setActionListener.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.torvinor.support.base.getFontParentPath
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.sdk.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

/**
 * type selects the image set resolved through Icon.path, and isUpdate switches the title and body
 * to the update strings. The whole view tree is built in the constructor, so both values must be
 * known at creation.
 */
class UserAgreementLayout(context: Context, type: String?, isUpdate: Boolean = false) :
        RelativeLayout(context) {

    /**
     * Null until setActionListener is called, and every click handler uses a null-checked call, so
     * taps made before that are dropped.
     */
    private var listener: ActionListener? = null
    private val CONTENT_ID = 10
    private val type = type
    private val isUpdate = isUpdate

    init {
        createView()
    }

    private fun createView() {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val topLl = LinearLayout(context)
        topLl.orientation = LinearLayout.VERTICAL
        // The panel width depends on orientation. On a 1080x1920 portrait screen getPx(642) gives
        // 642/750*1080 = 924 px, while a 1920x1080 landscape screen uses 794 and gives 1143 px.
        // The height wraps the content, and the panel is centered in this layout.
        topLl.layoutParams = LayoutParams(
                getPx(if (isPortrait()) 642 else 794),
                LayoutParams.WRAP_CONTENT
        ).apply {
            this.addRule(CENTER_IN_PARENT)
        }
        // The plain bg.png is tried first, and the nine-patch bg.9.png is loaded only when that
        // returns null.
        topLl.background = DrawableUtils.getDrawable(context, Icon.path(type, "bg.png"))
            ?: DrawableUtils.getNineDrawable(context, Icon.path(type, "bg.9.png"))
        // The bottom padding is 0 because the button row supplies its own bottom margin.
        topLl.setPadding(getPx(60), getPx(60), getPx(60), 0)

        // The column sits inside a ScrollView so content taller than the screen can be scrolled;
        // the scrollbar is hidden.
        val scrollView = ScrollView(context)
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        ll.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // The order of these addView calls is the top-to-bottom order on screen.
        ll.addView(createTitle())
        ll.addView(createTips())
        ll.addView(createClickDesc())
        ll.addView(createNoticeUa())
        ll.addView(createNoticePrivacy())
        ll.addView(createTwoButton())

        scrollView.addView(ll)
        topLl.addView(scrollView)
        this.addView(topLl)

        // Runs after the whole tree is attached, so applying the font to this layout can reach the
        // children.
        setFont()
    }

    private fun createTitle(): TextView {
        val title = TextView(context)
        title.text = UPTools.getString(
                if (isUpdate) {
                    "user_agreement_update_title"
                } else {
                    "user_agreement_title"
                }
        )
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32).toFloat())
        title.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
        }
        title.gravity = Gravity.CENTER_HORIZONTAL
        // The map is read on every call. A missing or empty key makes TextUtils.isEmpty true and
        // selects the fixed fallback color. Otherwise the stored string is converted by str2Hex
        // and used as an ARGB int.
        val data = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(data["titleColor"])) {
            title.setTextColor(StringUtils.str2Hex(data["titleColor"]).toInt())
        } else {
            title.setTextColor(-0xcccccd)
        }
        return title
    }

    private fun createTips(): TextView {
        // After each measure, WordWrapTextView re-splits its text at whitespace and inserts
        // newlines so each line fits the measured width, which keeps line breaks between words.
        val tips = WordWrapTextView(context)
        tips.text = UPTools.getString(
                if (isUpdate) {
                    "user_agreement_update_content"
                } else {
                    "user_agreement_content"
                }
        )
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        tips.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.topMargin = getPx(40)
        }
        val data = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(data["tipsColor"])) {
            tips.setTextColor(StringUtils.str2Hex(data["tipsColor"]).toInt())
        } else {
            tips.setTextColor(-0xcccccd)
        }
        return tips
    }

    private fun createClickDesc(): TextView {
        val clickDesc = TextView(context)
        clickDesc.text = UPTools.getString("user_agreement_link_click_desc")
        clickDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        clickDesc.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.topMargin = getPx(28)
        }
        val data = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(data["clickDescColor"])) {
            clickDesc.setTextColor(StringUtils.str2Hex(data["clickDescColor"]).toInt())
        } else {
            // This fallback differs from the one used for the title and body.
            clickDesc.setTextColor(-0x99999a)
        }
        return clickDesc
    }

    private fun createNoticePrivacy(): TextView {
        val noticePrivacy = TextView(context)
        noticePrivacy.text = UPTools.getString("user_agreement_notice_privacy")
        noticePrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        noticePrivacy.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.topMargin = getPx(40)
        }
        val data = UserAgreementHandler.instance.gameResource
        // This link shares the linkTextColor key with the user-agreement link, so the two always
        // take the same color.
        if (!TextUtils.isEmpty(data["linkTextColor"])) {
            noticePrivacy.setTextColor(StringUtils.str2Hex(data["linkTextColor"]).toInt())
        } else {
            noticePrivacy.setTextColor(-0xff3c01)
        }
        // The whole TextView is the tap target; no span inside the text is clickable on its own.
        noticePrivacy.isClickable = true
        noticePrivacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.toPrivateAgreement()
            }
        })
        return noticePrivacy
    }

    private fun createNoticeUa(): TextView {
        val noticeUA = TextView(context)
        noticeUA.text = UPTools.getString("user_agreement_notice_ua")
        noticeUA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        noticeUA.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            this.topMargin = getPx(40)
        }
        val data = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(data["linkTextColor"])) {
            noticeUA.setTextColor(StringUtils.str2Hex(data["linkTextColor"]).toInt())
        } else {
            noticeUA.setTextColor(-0xff3c01)
        }
        noticeUA.isClickable = true
        noticeUA.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.toUserAgreement()
            }
        })
        return noticeUA
    }

    private fun createTwoButton(): LinearLayout {
        val bottomLl = LinearLayout(context)
        // The row has a fixed height of 80 scaled units, with 60 above it and 50 below, the latter
        // standing in for the panel's zero bottom padding.
        bottomLl.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
            .apply {
                this.topMargin = getPx(60)
                this.bottomMargin = getPx(50)
            }
        val refuse = Button(context)
        // On Lollipop and later a Button gets a default press elevation animation; clearing it
        // leaves the button flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refuse.stateListAnimator = null
        }
        // Both buttons have weight 1, so they split the row equally. The 14-unit right margin here
        // and the 14-unit left margin on accept make a 28-unit gap.
        refuse.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        ).apply {
            this.rightMargin = getPx(14)
        }
        refuse.text = UPTools.getString("refuse")
        val data = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(data["refuseBottomColor"])) {
            refuse.setTextColor(StringUtils.str2Hex(data["refuseBottomColor"]).toInt())
        } else {
            refuse.setTextColor(-0xff3c01)
        }
        refuse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        refuse.gravity = Gravity.CENTER
        // The pressed image comes from a shared path that does not depend on type, while the
        // normal image comes from the type's set. If the pressed image is missing, the button
        // shows only the normal image with no pressed state.
        val pressed =
            DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_frame_pressed.9.png")
        val normal =
            DrawableUtils.getNineDrawable(context, Icon.path(type, "btn_frame.9.png"))
        refuse.setBackgroundDrawable(if (pressed != null) DrawableUtils.newSelector(
                normal,
                pressed
        ) else normal)
        refuse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRefuse()
            }
        })
        bottomLl.addView(refuse)

        val accept = Button(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            accept.stateListAnimator = null
        }
        accept.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f
        ).apply {
            this.leftMargin = getPx(14)
        }
        // Reuses the data map read for the refuse button above.
        if (!TextUtils.isEmpty(data["acceptBottomColor"])) {
            accept.setTextColor(StringUtils.str2Hex(data["acceptBottomColor"]).toInt())
        } else {
            accept.setTextColor(-0x1)
        }
        accept.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        accept.gravity = Gravity.CENTER
        val acceptPressed =
            DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_pressed.9.png")
        val acceptNormal = DrawableUtils.getNineDrawable(context, Icon.path(type, "btn.9.png"))
        accept.setBackgroundDrawable(
            if (acceptPressed != null) DrawableUtils.newSelector(
                acceptNormal,
                acceptPressed
            ) else acceptNormal
        )
        accept.text = UPTools.getString("accept")
        accept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAccept()
            }
        })
        bottomLl.addView(accept)

        return bottomLl
    }

    private fun setFont() {
        // The font file is named after the handler's language plus .ttf under the font parent
        // path, and the same path is built for both arguments. Any exception is only logged, so
        // the dialog still shows with the default typeface.
        try {
            Tools.applyFont(
                    this,
                    getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf",
                    Tools.createTypeface(
                            context,
                            getFontParentPath(context) + UserAgreementHandler.instance.language + ".ttf"
                    ),
                    listOf(CONTENT_ID)
            )
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    fun isPortrait(): Boolean {
        // A square screen counts as portrait because the comparison is >=.
        return ScreenUtils.getScreenHeight(context) >= ScreenUtils.getScreenWidth(context)
    }

    fun setActionListener(actionListener: ActionListener?) {
        listener = actionListener
    }

    /**
     * Queries the real display metrics on every call and treats the argument as a share of 750 of
     * the shorter side, truncating the result. For example, getPx(28) on a 720x1280 display gives
     * 28/750*720 = 26.88, which becomes 26.
     */
    private fun getPx(dpValue: Int): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(
                metrics
        )
        return (dpValue / 750f * Math.min(metrics.widthPixels, metrics.heightPixels)).toInt()
    }

    /**
     * The button row calls onAccept and onRefuse, and the two link lines call toUserAgreement and
     * toPrivateAgreement.
     */
    interface ActionListener {
        fun onAccept()
        fun onRefuse()
        fun toUserAgreement()
        fun toPrivateAgreement()
    }
}
