/*
 * Holds file names of the notice and web view images and resolves a name to its path through the
 * base module's icon lookup.
 */
package com.torvinor.module.notice.constants

object Icon {
    const val NOTICE_CLOSE = "popimage_close.png"
    const val NOTICE_NOT_SHOW_SELECTED = "popimage_no_disturb_selected.png"
    const val NOTICE_NOT_SHOW_UNSELECTED = "popimage_no_disturb_normal.png"

    const val WEB_BACK = "web_back.png"
    const val WEB_BACK_PRESSED = "web_back_pressed.png"
    const val WEB_CLOSE = "web_close.png"
    const val WEB_CLOSE_PRESSED = "web_close_pressed.png"

    const val WEB_NETWORK_ERROR = "h5_network_error.png"

    fun getIconPath(subName: String): String {
        return com.torvinor.support.base.Icon.getIcon(subName);
    }
}
