/*
 * Joins the module root and the internal account API into one contract. It adds two queries that
 * return enums, and callers branch on these to handle logout and exit.
 */
package com.landaren.combo.interf

/**
 * The "login" module as the other modules see it: a combo module with the account API, plus how the
 * channel handles logout and exit (its own dialog, none, or not at all).
 */
interface IChannelModule : IComboModuleInterfaceRoot, IAccountModuleInternal {

    fun logoutType(): LogoutType

    fun exitType(): ExitType

    /**
     * Only the values are declared here; what each one makes a caller do is decided by the code
     * that reads logoutType().
     */
    enum class LogoutType {
        LOGOUT_NOT_LOGIN,
        LOGOUT_OPEN_LOGIN,
        LOGOUT_TYPE_NO_IMPLEMENT,
        LOGOUT_TYPE_NOT_DIALOG,
        LOGOUT_TYPE_OPEN_DIALOG
    }

    /**
     * Three cases, as with logout: not implemented, handled without a dialog, or handled with the
     * channel's own dialog.
     */
    enum class ExitType {
        EXIT_TYPE_NO_IMPLEMENT,
        EXIT_TYPE_NOT_DIALOG,
        EXIT_TYPE_OPEN_DIALOG
    }
}
