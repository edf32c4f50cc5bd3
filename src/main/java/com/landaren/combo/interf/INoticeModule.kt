/*
 * Declares a notice module that also takes game lifecycle events. Callers start the service, set a
 * notice URL, and then show or close notices, pop-up notices and pop-up images, two of which
 * return a string. IOnAnnouncementEvent listeners are registered to hear when an announcement is
 * shown or closed.
 */
package com.landaren.combo.interf

interface INoticeModule : IComboModuleInterfaceRoot, IGameLifecycle {

    fun startService()

    fun setNoticeUrl(params: String?)

    fun showNotice(showWithoutAnimator: Boolean)

    fun closeNotice(params: String?)

    fun showPopNotice(): String

    fun showPopImage(params: String?): String

    fun showPopImageWithoutReturn(params: String?)

    fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent)
    fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent)

    interface IOnAnnouncementEvent {
        fun onShow()
        fun onClose()
    }

    object InvokeName {
        const val START_SERVICE = "start_service"
        const val ENTER_GAME = "enter_game"
        const val SET_NOTICE_URL = "set_notice_url"
        const val SHOW_NOTICE = "show_notice"
        const val CLOSE_NOTICE = "close_notice"
        const val SHOW_POP_NOTICE = "show_pop_notice"
        const val SHOW_POP_IMAGE = "show_pop_image"
    }
}
