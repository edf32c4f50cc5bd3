/*
 * Agreement module contract. There are three ways to show the agreement, and all of them report
 * through IUACallback. It also offers hide and getters for the current agreement URLs.
 */
package com.landaren.combo.interf

/**
 * The user agreement: shown at launch, with parameters, or after login with the account's token.
 */
interface IUAModule : IComboModuleInterfaceRoot {
    fun show(callback: IUACallback)

    fun showWithParams(params: String, callback: IUACallback)

    fun showWithToken(params: String, callback: IUACallback)

    fun hide()

    /**
     * These four getters return non-null Strings, so an implementation must always hand back some
     * string.
     */
    fun getCurrentUserAgreementUrl(): String

    fun getCurrentPrivacyAgreementUrl(): String

    fun getCurrentMinorsAgreementUrl(): String

    fun getCurrentThirdPartyAgreementUrl(): String

    /**
     * One method for each outcome of a show call: skipped with a reason, shown, accepted or
     * refused.
     */
    interface IUACallback {
        fun onSkip(reason: String)

        fun onShown()

        fun onAccept()

        fun onRefuse()
    }
}
