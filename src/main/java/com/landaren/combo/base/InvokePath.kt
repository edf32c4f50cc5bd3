/*
 * Splits a call path into a module and a method using the module keys ModulesManager knows; path()
 * joins them back.
 */
package com.landaren.combo.base

import com.landaren.combo.framework.ModulesManager

/**
 * A call "<module>_<method>" split at the longest registered module key that prefixes it, so a key that
 * holds "_" itself (user_agreement) keeps its method whole.
 */
class InvokePath(val moduleName: String, val methodName: String, val params: String, val index: Int) {

    fun path(): String = "${moduleName}_${methodName}"

    companion object {
        fun fromPath(path: String, params: String?, index: Int = -1): InvokePath {
            // Keys "user" and "user_agreement" both match "user_agreement_show", and the longer
            // one wins, giving method "show". With no matching key, "pay_order" splits at its
            // first "_".
            val module = ModulesManager.moduleKeys.filter { path.startsWith(it + "_") }.maxByOrNull { it.length }
                ?: path.substringBefore("_")
            return InvokePath(module, path.removePrefix(module).removePrefix("_"), params ?: "", index)
        }
    }
}
