/*
 * Two small helpers: text lookup through BaseInfo and a visibility check over replaceable UI
 * elements.
 */
package com.torvinor.module.ua.utils

import com.torvinor.support.base.BaseInfo
import com.landaren.combo.plugin.ui.IElementsManager

object UPTools {

    fun getString(key: String): String {
        // A key with no string returns the key itself, so callers never get null.
        return BaseInfo.getInstance().getString(key) ?: key
    }

    /**
     * Returns true only if every listed id is visible. A null manager gives false once any id is
     * passed, but an empty idArray gives true.
     */
    fun checkElementVisibility(elementsManager: IElementsManager?, vararg idArray: String): Boolean {
        for (id in idArray) {
            if (elementsManager == null || !elementsManager.getElement(id).visible) {
                return false
            }
        }
        return true
    }
}
