/*
 * Adapts IUACallback to the game's IInvokeCallback, turning each decision into a single
 * callback(code, message) call. The reason passed to onSkip is dropped in favour of a fixed
 * message.
 */
package com.torvinor.module.ua

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IUAModule

/**
 * Answers the game's user_agreement_show_user_agreement with the launch module's codes: 1 skipped
 * (not updated), 0 accepted, -1 refused; being shown answers nothing.
 */
class UAModuleShowCallback(private val callback: IInvokeCallback) : IUAModule.IUACallback {

    override fun onSkip(reason: String) {
        callback.callback(1, "agree user agreement | not updated")
    }

    override fun onShown() {
    }

    override fun onAccept() {
        callback.callback(0, "agree user agreement")
    }

    override fun onRefuse() {
        callback.callback(-1, "refuse user agreement")
    }
}
