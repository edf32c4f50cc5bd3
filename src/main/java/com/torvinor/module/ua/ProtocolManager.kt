/*
 * Builds and displays the user agreement screen under the interface id "Combo.Protocol".
 * showAgreement creates one ProtocolPresenter, registers a default UI implementation that launches
 * ProtocolActivity and hands it that presenter, then attaches lifecycle callbacks and registers
 * each text, hyperlink and button element on the interface's elements manager before asking
 * ReplaceableUIManager to show it. Every element's invocation forwards to that shared presenter.
 * The id string is repeated as a literal in several helpers and must stay identical everywhere, or
 * closing and confirming will target a different interface.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * Holds no fields; all state lives in the presenter and registrations created by each
 * showAgreement call.
 */
object ProtocolManager {

    /**
     * Each call builds a fresh presenter and registers the default implementation, the listener
     * and all elements again, each bound to that new presenter; uid and token reach only the
     * accept button.
     */
    fun showAgreement(
        uid: String,
        token: String,
        isUserAgreementUpdated: Boolean
    ) {
        val interfaceId = "Combo.Protocol"

        val presenter = ProtocolPresenter(interfaceId, uid)
        // Registered before the interface event is fetched below, so the lookup for interfaceId
        // happens after a default implementation for it exists.
        registerDefaultProtocol(presenter = presenter)

        val userInterfaceEvent = ReplaceableUIManager.getInterfaceEvent(interfaceId)

        // Destroying the screen releases the presenter; pressing back does not close the screen
        // but opens the same confirmation UI as the refuse button, passing this interface id as
        // lastUIId.
        userInterfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {

            override fun onDestroyed() {
                presenter.onDestroy()
            }

            override fun onBackPressed() {
                ConfirmManager.showConfirmUI(
                    presenter,
                    interfaceId
                )
            }
        })

        /** 模块通过其他模块的接口ID，获取到对应注册的UIManager */
        val elementsManager: IElementsManager = userInterfaceEvent.elementsManager()

        // Title and notice are text-only elements whose invocations do nothing.
        registerTitle(elementsManager, isUserAgreementUpdated)
        registerNotice(elementsManager)

        registerUserAgreementHyperlink(
            elementsManager,
            presenter
        )

        registerUserPrivacyHyperlink(
            elementsManager,
            presenter
        )

        registerMinorsHyperlink(
            elementsManager,
            presenter
        )

        registerThirdSDKHyperlink(
            elementsManager,
            presenter
        )

        registerAcceptButton(
            uid,
            token,
            elementsManager,
            presenter
        )

        registerRefuseButton(elementsManager, presenter)

        // Called only after every element above is registered.
        ReplaceableUIManager.showUserInterface(interfaceId)
    }

    /**
     * show() launches ProtocolActivity from the current activity and does nothing when there is
     * none; getLifecyclePresenter returns the presenter passed in here, and closeActivity simply
     * finishes the given activity.
     */
    private fun registerDefaultProtocol(presenter: BasePresenter) {
        ReplaceableUIManager.registerDefaultInterfaceImpl<IUILifecycle>(object :
            BaseActivityComboUIEvent<IUILifecycle>(interfaceId = "Combo.Protocol") {
            override fun show() {
                ComboApplication.getCurrentActivity()?.let {
                    val intentProtocol = Intent(it, ProtocolActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                    // ProtocolActivity in its task instead of stacking a second copy;
                    // FLAG_ACTIVITY_NEW_TASK lets it start in a new task when needed.
                    intentProtocol.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    startActivity(it, intentProtocol)
                }
            }

            override fun getLifecyclePresenter(): IUILifecycle =
                presenter

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        })
    }

    private fun registerTitle(
        elementsManager: IElementsManager,
        isUserAgreementUpdated: Boolean
    ) {
        // Example: isUserAgreementUpdated = true picks "user_agreement_update_title", false picks
        // "user_agreement_title"; the text is resolved once, at registration, through
        // UPTools.getString.
        val titleKey = if (isUserAgreementUpdated) {
            "user_agreement_update_title"
        } else {
            "user_agreement_title"
        }

        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.Title",
                invocation = { _, _ ->

                },
                text = UPTools.getString(titleKey),
                true,
                null
            )
        )
    }

    /**
     * The invocation calls presenter.accept with the captured uid and token first and only then
     * closes the interface by its literal id, so acceptance runs while the screen is still open.
     */
    private fun registerAcceptButton(
        uid: String,
        token: String,
        elementsManager: IElementsManager,
        presenter: BasePresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.AcceptButton",
                invocation = { invokerId, callerId ->
                    presenter.accept(uid, token)
                    ReplaceableUIManager.closeUserInterface("Combo.Protocol")
                },
                text = UPTools.getString("accept"),
                true,
                null
            )
        )
    }

    private fun registerNotice(elementsManager: IElementsManager) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.Notice",
                invocation = { invokerId, callerId ->

                },
                text = UPTools.getString("user_agreement_notice_content_with_third_privacy"),
                true,
                null
            )
        )
    }

    /**
     * Refusing does not close the screen; it opens the confirmation UI with this presenter, the
     * same path the back button takes.
     */
    private fun registerRefuseButton(
        elementsManager: IElementsManager,
        presenter: BasePresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.RefuseButton",
                invocation = { invokerId, callerId ->
                    ConfirmManager.showConfirmUI(
                        presenter = presenter,
                        lastUIId = "Combo.Protocol"
                    )
                },
                text = UPTools.getString("refuse"),
                true,
                null
            )
        )
    }

    /**
     * The hyperlink helpers take ProtocolPresenter rather than BasePresenter; the minors and
     * third-party links call methods defined only on that subclass.
     */
    private fun registerUserAgreementHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.UserAgreementHyperLink",
                invocation = { invokerId, callerId ->
                    presenter.showUserAgreement()
                },
                text = UPTools.getString("user_agreement_notice_ua"),
                true,
                null
            )
        )
    }

    private fun registerUserPrivacyHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.UserPrivacyHyperLink",
                invocation = { invokerId, callerId ->
                    presenter.showUserPrivacy()
                },
                text = UPTools.getString("user_agreement_notice_privacy"),
                true,
                null
            )
        )
    }

    /**
     * Opens the agreement through ProtocolPresenter.showMinorAgreement, with its label read from
     * UPTools at registration.
     */
    private fun registerMinorsHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.MinorsHyperLink",
                invocation = { invokerId, callerId ->
                    presenter.showMinorAgreement()
                },
                text = UPTools.getString("user_agreement_notice_minors"),
                true,
                null
            )
        )
    }

    /**
     * Same pattern as the other links, forwarding to showThirdPrivacy.
     */
    private fun registerThirdSDKHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                id = "Combo.Protocol.ThirdPrivacyHyperLink",
                invocation = { invokerId, callerId ->
                    presenter.showThirdPrivacy()
                },
                text = UPTools.getString("user_agreement_notice_third_privacy"),
                true,
                null
            )
        )
    }
}
