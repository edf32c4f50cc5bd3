/*
 * Adds minors and third-party hyperlink actions, each forwarding a fixed code to inherited
 * showAgreement.
 */
package com.torvinor.module.ua

class ProtocolPresenter(currentInterfaceId: String, uid: String) :
    BasePresenter(currentInterfaceId, uid) {
    fun showMinorAgreement() {
        showAgreement(4)
    }

    fun showThirdPrivacy() {
        showAgreement(5)
    }
}
