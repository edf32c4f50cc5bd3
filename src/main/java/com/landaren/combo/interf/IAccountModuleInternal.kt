/*
 * Adds to the account API the hook other modules call when the server rejects the login.
 */
package com.landaren.combo.interf

interface IAccountModuleInternal : IAccountModule {
    /**
     * The server found the login token invalid: drop the current account and tell the game.
     */
    fun invalidLoginState()
}
