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
    open var hintText: String? = null
        internal set
    open var isChecked: Boolean = false
}
