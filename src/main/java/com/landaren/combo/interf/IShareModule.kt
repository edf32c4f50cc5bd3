/*
 * Declares one share operation that takes string parameters and reports a code, message and
 * key-value data through an optional callback.
 */
package com.landaren.combo.interf

interface IShareModule : IComboModuleInterfaceRoot, IGameLifecycle {
    // methods
    fun share(params: String?, callback: IShareCallback?)

    interface IShareCallback {
        fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any>)
    }

    object InvokeName {
        const val SHARE = "share"
    }
}
