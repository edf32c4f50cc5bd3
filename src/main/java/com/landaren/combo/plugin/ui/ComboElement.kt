package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

open class ComboElement(val id: String) {
    /**
     * Gson skips transient fields, so the lambda never goes into the JSON.
     */
    @Transient
    open var invocation: (JSONObject, INormalCallback?) -> Unit = { _, _ -> }
        internal set
    open var text: String? = null
    open var visible: Boolean = false
        internal set
    // Left out of the JSON: the engine proxy sends its own "hint_text" and "is_check" copies.
    @Transient
    open var hintText: String? = null
        internal set
    @Transient
    open var isChecked: Boolean = false
}
