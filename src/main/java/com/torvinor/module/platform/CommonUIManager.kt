/*
 * Registers default implementations of the shared "Common.*" interfaces (alert, confirm, toast,
 * loading toast) with ReplaceableUIManager, and fills their elements before showing them. The show
 * helpers register the Activity-backed default for their interface id. They then fetch the
 * interface event by that id, attach a back-press listener, and register named elements whose
 * handlers forward to the caller's IAlertAction or IConfirmAction. Only after that do they ask
 * ReplaceableUIManager to show the interface. Toast and loading toast are registered through
 * registerCommonUIEvents, and their show reads its text from a "Notice" element, while the loading
 * toast also keeps its open dialog in a field between show and close.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.ConfirmActivity
import com.landaRen.support.constants.S
import com.landaRen.support.http.ProgressDialog
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElement
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONException
import org.json.JSONObject

object CommonUIManager {

    /**
     * Only the toast and loading-toast defaults are registered here; the alert and confirm
     * defaults are registered again on every showDefaultAlert, showDefaultAlterWithCheckbox or
     * showDefaultConfirm call.
     */
    fun registerCommonUIEvents() {
        registerToastUIEvent()
        registerLoadingToastUIEvent()
    }

    /**
     * Button handlers receive the JSON parameters and callback that the UI passes to the element;
     * onBackPressed receives nothing.
     */
    interface IAlertAction {
        fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onBackPressed()
    }

    /**
     * Close, confirm and back all just close "Common.Alert", so the caller learns nothing about
     * which one the user chose.
     */
    fun showDefaultAlert(notice: String, confirmBtnText: String) {
        showDefaultAlert(notice, confirmBtnText, true, object : IAlertAction {
            override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
            }

            override fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
            }

            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
            }

        })
    }

    /**
     * Registration must come first, because showAlertUI resolves "Common.Alert" through
     * ReplaceableUIManager and shows whatever is registered there.
     */
    fun showDefaultAlert(notice: String, confirmBtnText: String, hasCloseBtn: Boolean, action: IAlertAction) {
        registerDefaultAlertEvent()
        showAlertUI(notice, confirmBtnText, hasCloseBtn, action)
    }

    /**
     * Same flow as showDefaultAlert, but with hasCheckBox true; ticking the box only updates the
     * checkbox element's isChecked and calls nothing on alertAction.
     */
    fun showDefaultAlterWithCheckbox(notice: String, confirmBtnText: String, checkboxText: String, hasCloseBtn: Boolean, alertAction: IAlertAction) {
        registerDefaultAlertEvent()
        showAlertWithCheckBoxUI(notice, confirmBtnText, checkboxText, hasCloseBtn, true, alertAction)
    }

    interface IConfirmAction {
        fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?)
        fun onBackPressed()
    }

    fun showDefaultConfirm(notice: String, leftBtnText: String, rightBtnText: String, action: IConfirmAction) {
        registerDefaultConfirmEvent()
        showConfirmUI(notice, leftBtnText, rightBtnText, action)
    }

    /**
     * Passes empty checkbox text and hasCheckBox false, so the checkbox element is still
     * registered, with its flag false.
     */
    fun showAlertUI(notice: String, confirmBtnText: String, hasCloseBtn: Boolean, action: IAlertAction) {
        showAlertWithCheckBoxUI(notice, confirmBtnText, "", hasCloseBtn, false, action)
    }

    fun showAlertWithCheckBoxUI(notice: String, confirmBtnText: String, checkboxText: String, hasCloseBtn: Boolean, hasCheckBox: Boolean, alertAction: IAlertAction) {

        // The listener and all four elements are attached to the event registered under
        // "Common.Alert" when this runs, so that id must already be registered.
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Common.Alert")

        // original androidActivity onBack
        interfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            // Back press is forwarded only to alertAction; nothing here closes the interface, so
            // the action has to do it, as the default one in showDefaultAlert does.
            override fun onBackPressed() {
                alertAction.onBackPressed()
            }
        })

        // function, alert notice
        val alertNotice: ComboElement = ComboElementFactory.baseElement(
                "Common.Alert.Notice", { _, _ -> }, notice, true, null
        )
        // The no-op handler means this element only carries the notice text.
        interfaceEvent.elementsManager().registerElement(alertNotice)

        // function, alert dialog close button
        val closeButton: ComboElement = ComboElementFactory.baseElement(
                "Common.Alert.CloseButton", { jsonObject, callback -> alertAction.onCloseButtonClick(jsonObject, callback) }, "", hasCloseBtn, null
        )
        interfaceEvent.elementsManager().registerElement(closeButton)

        // function, alert dialog confirm button
        val confirmButton: ComboElement = ComboElementFactory.baseElement(
                "Common.Alert.ConfirmButton", { jsonObject, callback -> alertAction.onConfirmButtonClick(jsonObject, callback) }, confirmBtnText, true, null
        )
        interfaceEvent.elementsManager().registerElement(confirmButton)

        // function, alert dialog checkbox
        val checkBox: ComboElement = ComboElementFactory.baseElement(
                "Common.Alert.CheckBox", { param, _ ->
            try {
                // Stores the "checked" boolean from the UI's parameters on the registered element
                // so it can be read back later; a missing or non-boolean value throws
                // JSONException, which is swallowed, leaving the previous state.
                interfaceEvent.elementsManager().getElement("Common.Alert.CheckBox").isChecked =
                        param.getBoolean("checked")
            } catch (ignored: JSONException) {
            }
        }, checkboxText, hasCheckBox, null
        )
        interfaceEvent.elementsManager().registerElement(checkBox)

        // Called last so every element above is registered before the interface is shown.
        ReplaceableUIManager.showUserInterface("Common.Alert")
    }

    /**
     * Mirrors showAlertWithCheckBoxUI for "Common.Confirm" with a notice and two buttons; called
     * directly, it uses whatever implementation is registered for that id.
     */
    fun showConfirmUI(notice: String, leftBtnText: String, rightBtnText: String, action: IConfirmAction) {
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")

        // original androidActivity onBack
        interfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                // As with the alert, back press only reaches the action, which must close the
                // interface itself.
                action.onBackPressed()
            }
        })

        // function, confirm notice
        val alertNotice: ComboElement = ComboElementFactory.baseElement(
                "Common.Confirm.Notice", { _, _ -> }, notice, true, null
        )
        interfaceEvent.elementsManager().registerElement(alertNotice)

        // function, confirm dialog left button
        val leftButton: ComboElement = ComboElementFactory.baseElement(
                "Common.Confirm.LeftButton", { jsonObject, callback -> action.onLeftButtonClick(jsonObject, callback) }, leftBtnText, true, null
        )
        interfaceEvent.elementsManager().registerElement(leftButton)

        // function, confirm dialog right button
        val rightButton: ComboElement = ComboElementFactory.baseElement(
                "Common.Confirm.RightButton", { jsonObject, callback -> action.onRightButtonClick(jsonObject, callback) }, rightBtnText, true, null
        )
        interfaceEvent.elementsManager().registerElement(rightButton)

        ReplaceableUIManager.showUserInterface("Common.Confirm")
    }

    private fun registerDefaultConfirmEvent() {
        // Activity-backed default: show starts ConfirmActivity from the current Activity,
        // closeActivity finishes the given Activity, and the presenter is built from interfaceId.
        val uiEvent = object : BaseActivityComboUIEvent<CommonPresenter>("Common.Confirm") {

            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                // With no current activity nothing starts and no action callback fires.
                if (activity != null) {
                    val intent = Intent(activity, ConfirmActivity::class.java)
                    // NEW_TASK allows starting from any context; CLEAR_TOP means an existing
                    // ConfirmActivity in the task has the activities above it cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(activity, intent)
                }
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
    }

    private fun registerDefaultAlertEvent() {
        // Same structure as the confirm default, but it launches AlertActivity.
        val uiEvent = object : BaseActivityComboUIEvent<CommonPresenter>("Common.Alert") {

            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                // With no current activity, the alert is silently not shown.
                if (activity != null) {
                    val intent = Intent(activity, AlertActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(activity, intent)
                }
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
    }

    /**
     * Toast has no presenter: show passes the text of "Common.Toast.Notice" to ToastUtils, and
     * close does nothing.
     */
    private fun registerToastUIEvent() {
        val uiEvent = object : AbstractComboUIEvent<IUILifecycle>(
                "Common.Toast", DefaultElementsManager("Common.Toast")
        ) {
            override fun show() {
                ToastUtils.show(findElementById("Common.Toast.Notice").text)
            }

            override fun close() {
            }

            override fun getLifecyclePresenter(): IUILifecycle {
                return IUILifecycle.NONE
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
    }

    private fun registerLoadingToastUIEvent() {
        val uiEvent = object : AbstractComboUIEvent<IUILifecycle>(
                "Common.LoadingToast", DefaultElementsManager(
                "Common.LoadingToast"
        )
        ) {
            // The dialog last created by show, so close and a repeat show can dismiss it; null
            // after close.
            var loadingDialog: ProgressDialog? = null
            override fun show() {
                // A repeat show dismisses the earlier dialog first; any exception from dismiss is
                // logged and ignored so a new dialog can still be created.
                try {
                    if (loadingDialog != null) loadingDialog!!.dismiss()
                } catch (e: Exception) {
                    LogUtils.e(e.toString())
                }
                // With no current activity the old dialog is dismissed, no new one opens, and
                // loadingDialog keeps pointing at the dismissed dialog until close.
                val activity = ComboApplication.getCurrentActivity()
                if (activity != null) {
                    loadingDialog = ProgressDialog(activity)
                    val loadingAlertText = findElementById("Common.LoadingToast.Notice").text
                    if (loadingDialog != null) {
                        // An empty or null notice falls back to S.loading; for example "" shows
                        // S.loading and "Saving" shows "Saving".
                        loadingDialog!!.setLoadingText(if (TextUtils.isEmpty(loadingAlertText)) S.loading else loadingAlertText)
                    }
                    if (loadingDialog != null) {
                        loadingDialog!!.show()
                    }
                }
            }

            override fun close() {
                // Dismisses only a dialog that is still showing, then always clears the field so
                // the next show starts without an old dialog.
                if (loadingDialog != null && loadingDialog != null && loadingDialog!!.isShowing) {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                }
                loadingDialog = null
            }

            override fun getLifecyclePresenter(): IUILifecycle {
                return IUILifecycle.NONE
            }
        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)

        // Fetched after registering, so the listener goes on the event now held under
        // "Common.LoadingToast". Back press closes the loading toast through ReplaceableUIManager
        // instead of calling close directly.
        ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast")
                .registerActivityLikeListener(object : DefaultActivityLikeListener() {
                    override fun onBackPressed() {
                        ReplaceableUIManager.closeToastWithLoading()
                    }
                })
    }

    interface ICheckBoxAction {
        fun checkBoxStatueChange(selected: Boolean)
    }

}
