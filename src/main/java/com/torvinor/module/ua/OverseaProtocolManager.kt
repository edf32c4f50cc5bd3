/*
 * Builds the overseas consent screen through ReplaceableUIManager and shows it. showAgreement
 * resets the marketing checkbox flag and creates one presenter for this screen. It registers
 * default implementations for a toast and for the protocol screen, then attaches back and destroy
 * listeners. It then registers each element by id: title, notice, checkboxes, tips, hyperlinks,
 * and the accept and refuse buttons. Only after all of that does it ask the manager to show the
 * screen. Element callbacks share two things: the presenter, and the
 * isMarketingAgreementBoxChecked flag, which the marketing checkbox writes and the accept button
 * reads.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

/**
 * Because this is a singleton object, its one field outlives any single screen and is shared by
 * every showAgreement call.
 */
object OverseaProtocolManager {

    /**
     * Written only by the marketing checkbox's invocation and read only when the accept button
     * runs. Accept therefore sees the last value the checkbox reported before the click.
     */
    private var isMarketingAgreementBoxChecked = false

    fun showAgreement(uid: String, token: String, needShowNotice: Boolean, isUserAgreementUpdated: Boolean,
                      entity: MarketingAgreementEntity?) {

        // Cleared first so a value left over from an earlier screen cannot reach this screen's
        // accept call.
        isMarketingAgreementBoxChecked = false
        // A new presenter per call; the listener and element lambdas below capture it, and it is
        // torn down in onDestroyed.
        val overseaProtocolPresenter = OverseaProtocolPresenter(
            "Combo.OverseaProtocol",
            uid
        )

        // Both default implementations are registered on every call, before the protocol event is
        // fetched below.
        registerDefaultToast()
        registerDefaultOverseaProtocol(overseaProtocolPresenter)

        val overseaProtocolUI = ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol")

        overseaProtocolUI.registerActivityLikeListener(object : DefaultActivityLikeListener() {

            // Back does not close the screen; like the refuse button, it opens the confirmation UI
            // for this screen.
            override fun onBackPressed() {
                ConfirmManager.showConfirmUI(
                    overseaProtocolPresenter, "Combo.OverseaProtocol"
                )
            }

            // Presenter cleanup is tied to the screen's destruction, not to accept or refuse.
            override fun onDestroyed() {
                overseaProtocolPresenter.onDestroy()
            }
        })

        val elementsManager = overseaProtocolUI.elementsManager()

        // A null entity yields false, so the marketing update title can only come from an entity
        // whose reason is exactly AGREEMENT_UPDATE.
        registerTitle(
            elementsManager, needShowNotice, isUserAgreementUpdated,
            entity?.let { it.reason == "AGREEMENT_UPDATE" } ?: false
        )
        registerNotice(elementsManager, needShowNotice, isUserAgreementUpdated)
        registerAllSelector(elementsManager)
        registerUserAgreementSelector(elementsManager, overseaProtocolPresenter)
        registerUserPrivacySelector(elementsManager, overseaProtocolPresenter)
        registerMarketingAgreementSelector(elementsManager, overseaProtocolPresenter, entity)
        registerAcceptButton(uid, token, elementsManager, overseaProtocolPresenter, entity)
        registerRefuseButton(elementsManager, overseaProtocolPresenter)

        // By this point all element ids above are registered on the elements manager of this
        // event.
        ReplaceableUIManager.showUserInterface("Combo.OverseaProtocol")
    }

    private fun registerDefaultToast() {
        // A minimal toast UI has no lifecycle presenter, and close does nothing.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<IUILifecycle>("Common.Toast") {

            override fun getLifecyclePresenter(): IUILifecycle = IUILifecycle.NONE

            override fun show() {
                // The text is read from the notice element when show runs, so it reflects whatever
                // that element holds at that moment.
                ToastUtils.show(findElementById("Common.Toast.Notice").text)
            }

            override fun close() {}
        })

        // Supplies the initial toast text for the notice element that show reads.
        registerSimpleElement(
            ReplaceableUIManager.getInterfaceEvent("Common.Toast")
                .elementsManager(),
            "Common.Toast.Notice",
            UPTools.getString("user_agreement_agree_tips")
        )
    }

    /**
     * The presenter doubles as the screen's lifecycle presenter, which is why a BasePresenter is
     * returned as IUILifecycle.
     */
    private fun registerDefaultOverseaProtocol(overseaProtocolPresenter: BasePresenter) {
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<IUILifecycle>("Combo.OverseaProtocol") {

            override fun show() {
                // The current activity is only used as a Context for building and starting the
                // intent.
                val activity = ComboApplication.getCurrentActivity() as Context
                val intent = Intent(activity, OverseaProtocolActivity::class.java)
                // NEW_TASK permits starting from a context outside an existing task. CLEAR_TOP
                // clears any activities above an existing instance of this activity in its task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(activity, intent)
            }

            override fun getLifecyclePresenter(): IUILifecycle = overseaProtocolPresenter

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        })
    }

    /**
     * Example: needShowNotice true, isContentUpdate true picks the update title. needShowNotice
     * false with reason AGREEMENT_UPDATE picks the marketing update title whatever isContentUpdate
     * is.
     */
    private fun registerTitle(
        elementsManager: IElementsManager,
        needShowNotice: Boolean,
        isContentUpdate: Boolean,
        isMarketingAgreementUpdate: Boolean
    ) {
        // The marketing-update title wins only when needShowNotice is false and the reason
        // is AGREEMENT_UPDATE. Otherwise a content update picks the update title, and anything
        // else gets the default.
        val titleString = if (!needShowNotice && isMarketingAgreementUpdate)
            UPTools.getString("user_agreement_marketing_update_title") else if (isContentUpdate)
                UPTools.getString("user_agreement_update_title") else UPTools.getString("user_agreement_title")

        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.Title",
                invocation = { _, _ -> },
                visible = true,
                text = titleString,
                hintText = null
            )
        )
    }

    /**
     * Example: needShowNotice false, reason NEW_AGREEMENT, isContentUpdate true. The title falls
     * through to the update title, while this notice shows the marketing content.
     */
    private fun registerNotice(elementsManager: IElementsManager, needShowNotice: Boolean, isContentUpdate: Boolean) {
        // When needShowNotice is false, the marketing text is used even if isContentUpdate is
        // true.
        val noticeString = if (!needShowNotice)
            UPTools.getString("user_agreement_marketing_content") else if (isContentUpdate)
            UPTools.getString("user_agreement_update_content") else UPTools.getString("user_agreement_content")

        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.Notice",
                invocation = { _, _ -> },
                visible = true,
                text = noticeString,
                hintText = null
            )
        )
    }

    /**
     * The select-all checkbox gets a no-op invocation, so its checked state is not recorded in
     * this object.
     */
    private fun registerAllSelector(elementsManager: IElementsManager) {
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeAllCheckBox")
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.AgreeAllTip",
            UPTools.getString("user_agreement_all_agree")
        )
    }

    /**
     * Like select-all, this checkbox's invocation does nothing; the accept call receives no value
     * from it.
     */
    private fun registerUserAgreementSelector(elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter) {
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserAgreementCheckBox")
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.AgreeUserAgreementTip",
            UPTools.getString("agree")
        )
        registerUserAgreementHyperLink(elementsManager, overseaProtocolPresenter)
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.UserAgreementOptionalTip",
            UPTools.getString("user_agreement_required")
        )
    }

    /**
     * Same layout as the user agreement row: checkbox, agree tip, hyperlink to the privacy text,
     * then the required tip.
     */
    private fun registerUserPrivacySelector(elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter) {
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox")
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.AgreeUserPrivacyTip",
            UPTools.getString("agree")
        )
        registerUserPrivacyHyperLink(elementsManager, overseaProtocolPresenter)
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.UserPrivacyOptionalTip",
            UPTools.getString("user_agreement_required")
        )
    }

    private fun registerMarketingAgreementSelector(elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter,
                                                   marketingAgreementEntity: MarketingAgreementEntity?) {
        // One flag drives the visibility of all four marketing elements: checkbox, tip, hyperlink
        // and optional tip.
        val marketingAgreementShow = shouldShowMarketingAgreement(marketingAgreementEntity)

        registerMarketingCheckbox(elementsManager, marketingAgreementShow)

        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.AgreeMarketingTip",
            UPTools.getString("agree"),
            marketingAgreementShow
        )

        // A null entity gives empty title and URL, but in that case the flag above is false, so
        // the hyperlink is registered hidden.
        val marketingAgreementTitle = marketingAgreementEntity?.title ?: ""
        val marketingAgreementUrl = marketingAgreementEntity?.contentUrl ?: ""

        registerMarketingAgreementHyperLink(
            elementsManager, overseaProtocolPresenter, marketingAgreementTitle, marketingAgreementUrl, marketingAgreementShow
        )
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.MarketingOptionalTip",
            UPTools.getString("user_agreement_optional"),
            marketingAgreementShow
        )
    }

    private fun registerMarketingCheckbox(elementsManager: IElementsManager, marketingAgreementShow: Boolean) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.AgreeMarketingCheckBox",
                invocation = { json, _ ->
                    isMarketingAgreementBoxChecked = json.optBoolean("checked", false)
                },
                visible = marketingAgreementShow,
                text = "",
                hintText = null
            )
        )
    }

    private fun registerUserAgreementHyperLink(elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.UserAgreementHyperLink",
                invocation = { _, _ -> overseaProtocolPresenter.showUserAgreement() },
                visible = true,
                text = UPTools.getString("user_agreement_notice_ua"),
                hintText = null
            )
        )
    }

    private fun registerAcceptButton(uid: String, token: String, elementsManager: IElementsManager, overseaProtocolPresenter: BasePresenter,
                                     marketingAgreementEntity: MarketingAgreementEntity?) {
        // Computed from the same entity as in registerMarketingAgreementSelector, so accept is
        // told whether the marketing box was actually shown.
        val marketingAgreementShow = shouldShowMarketingAgreement(marketingAgreementEntity)

        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.AcceptButton",
                invocation = { _, _ ->
                    overseaProtocolPresenter.accept(
                        uid, token, marketingAgreementShow, isMarketingAgreementBoxChecked, marketingAgreementEntity
                    )
                    ReplaceableUIManager.closeUserInterface("Combo.OverseaProtocol")
                },
                visible = true,
                text = UPTools.getString("accept"),
                hintText = null
            )
        )
    }
    /**
     * True only for a non-null entity whose reason is NEW_AGREEMENT or AGREEMENT_UPDATE, or whose
     * userStatus is DENIED. TextUtils.equals returns false when exactly one side is null. Example:
     * reason null, userStatus DENIED gives true; reason null, userStatus null gives false.
     */
    private fun shouldShowMarketingAgreement(marketingAgreementEntity: MarketingAgreementEntity?): Boolean {
        return marketingAgreementEntity != null && (TextUtils.equals(
            marketingAgreementEntity.reason, "NEW_AGREEMENT"
        ) || TextUtils.equals(
            marketingAgreementEntity.reason, "AGREEMENT_UPDATE"
        ) || TextUtils.equals(marketingAgreementEntity.userStatus, "DENIED"))
    }

    private fun registerRefuseButton(elementsManager: IElementsManager, overseaProtocolPresenter: BasePresenter) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.RefuseButton",
                invocation = { _, _ ->
                    ConfirmManager.showConfirmUI(
                        overseaProtocolPresenter, "Combo.OverseaProtocol"
                    )
                },
                visible = true,
                text = UPTools.getString("cancel"),
                hintText = null
            )
        )
    }

    /**
     * Mirrors the user agreement hyperlink, forwarding the click to the presenter's privacy view.
     */
    private fun registerUserPrivacyHyperLink(elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.UserPrivacyHyperLink",
                invocation = { _, _ -> overseaProtocolPresenter.showUserPrivacy() },
                visible = true,
                text = UPTools.getString("user_agreement_notice_privacy"),
                hintText = null
            )
        )
    }

    private fun registerMarketingAgreementHyperLink(
        elementsManager: IElementsManager, overseaProtocolPresenter: OverseaProtocolPresenter,
        marketingAgreementTitle: String, marketingAgreementUrl: String, marketingAgreementShow: Boolean
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.OverseaProtocol.MarketingHyperLink",
                invocation = { _, _ -> overseaProtocolPresenter.showMarketingAgreement(marketingAgreementUrl) },
                visible = marketingAgreementShow,
                text = marketingAgreementTitle,
                hintText = null
            )
        )
    }

    /**
     * With the default arguments the element starts visible with empty text, and its invocation
     * ignores all input.
     */
    private fun registerSimpleElement(elementsManager: IElementsManager, id: String, initText: String = "", visible: Boolean = true) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = id,
                invocation = { _, _ -> },
                visible = visible,
                text = initText,
                hintText = null
            )
        )
    }
}
