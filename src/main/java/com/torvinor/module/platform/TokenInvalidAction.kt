/*
 * Shows one dialog, which the user cannot cancel, saying the login token is invalid. Its button
 * clears the account module's login state, closes the dialog and then runs the optional callback.
 * The isShowing flag stops dialogs from stacking, but a payment event is traced on every call.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.app.Dialog
import com.torvinor.support.base.BaseInfo
import com.landaRen.sdk.view.OneButtonDialog
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModuleInternal

/**
 *    TokenInvalidAction 带Activity上下文的token非法处理
 */
internal object TokenInvalidAction {

  /**
   * This flag is cleared only in the button handler. The dialog is non-cancelable, so that handler
   * is the only way to close it.
   */
  private var isShowing = false

  operator fun invoke(
    activity: Activity,
    errorMessage: String,
    mismatchCallback: (() -> Unit)? = null
  ) {
    CommonTracker.tracePayment(CommonTracker.PaymentEvent(2, 1))
    if (!isShowing) {
      // The variable is declared before it is assigned so the listener can refer to the dialog and
      // dismiss it.
      var dialog: Dialog? = null
      dialog = OneButtonDialog(activity, object : OneButtonDialog.OnClickListener {
        override fun onClick(clicked: OneButtonDialog) {
          val module = MHYCombo.accountModule() as IAccountModuleInternal
          module.invalidLoginState()
          dialog?.dismiss()
          isShowing = false
          CommonTracker.tracePayment(CommonTracker.PaymentEvent(2, 2))
          // The callback runs after isShowing is reset, so it can show a new dialog.
          mismatchCallback?.invoke()
        }

      }, errorMessage, BaseInfo.getInstance().getString("login_again"))
      dialog?.setCanceledOnTouchOutside(false)
      dialog?.setCancelable(false)
      dialog?.show()
      isShowing = true
    }
  }
}
