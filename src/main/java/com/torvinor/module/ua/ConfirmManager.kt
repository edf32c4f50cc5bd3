/*
 * Builds and shows the "Common.Confirm" screen, which asks a user who declined the agreement to
 * either leave or read it again. showConfirmUI first registers an activity-backed default for that
 * id, then looks the event up again. It attaches a back-press listener and three elements to the
 * event, all before showUserInterface. Exit refuses through the given presenter and closes both
 * this screen and lastUIId. Reread and back close only this screen.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.ConfirmActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import android.app.Activity
import android.content.Intent

object ConfirmManager {

    fun showConfirmUI(presenter: BasePresenter, lastUIId: String) {
        // Supplies the activity-backed implementation for the "Common.Confirm" id, which the
        // getInterfaceEvent lookup below then reads.
        ReplaceableUIManager.registerDefaultInterfaceImpl(
            object : BaseActivityComboUIEvent<IUILifecycle>("Common.Confirm") {
                override fun show() {
                    val activity = ComboApplication.getCurrentActivity()
                    val intent = Intent(activity, ConfirmActivity::class.java)
                    // CLEAR_TOP brings an existing ConfirmActivity in the task to the front and
                    // finishes the activities above it, rather than stacking a second copy.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    startActivity(activity, intent)
                }

                override fun getLifecyclePresenter(): IUILifecycle {
                    // An anonymous presenter with no behaviour of its own, tied only to this
                    // interface's id.
                    return object : BaseInterfacePresenterWithOutSub(getInterfaceId()) {}
                }

                override fun closeActivity(activity: Activity) {
                    activity.finish()
                }
            }
        )

        val userInterfaceEvent = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
        userInterfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            // Back works like reread: it closes the confirm screen, leaves the previous screen
            // open and records no choice.
            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
            }
        })
        val elementManager = userInterfaceEvent.elementsManager()
        registerNotice(elementManager)
        registerExitButton(elementManager, presenter, lastUIId)
        registerRereadButton(elementManager)

        ReplaceableUIManager.showUserInterface("Common.Confirm")
    }

    @Suppress("DEPRECATION")
    private fun registerNotice(elementManager: IElementsManager) {
        // The notice's click handler does nothing, and its text comes from the string key.
        elementManager.registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.Notice", { _, _ ->
                },
                UPTools.getString("user_agreement_refuse_tips"),
                true,
                null
            )
        )
    }

    @Suppress("DEPRECATION")
    private fun registerExitButton(elementManager: IElementsManager, presenter: BasePresenter, lastUIId: String) {
        elementManager.registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.LeftButton", { _, _ ->
                    // 点击了确认页面的“退出游戏”按钮
                    presenter.refuse()
                    // refuse runs before the screens close. If closing destroys the presenter, its
                    // onDestroy then sees isFinished and sends no second refusal.
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                    ReplaceableUIManager.closeUserInterface(lastUIId)
                },
                UPTools.getString("exit"),
                true,
                null
            )
        )
    }

    @Suppress("DEPRECATION")
    private fun registerRereadButton(elementManager: IElementsManager) {
        elementManager.registerElement(
            ComboElementFactory.baseElement(
                "Common.Confirm.RightButton", { _, _ ->
                    // 点击“重新阅读”按钮
                    ReplaceableUIManager.closeUserInterface("Common.Confirm")
                },
                UPTools.getString("re_read"),
                true,
                null
            )
        )
    }
}
