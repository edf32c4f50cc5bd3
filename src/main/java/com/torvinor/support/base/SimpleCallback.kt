/*
 * Carries two outcome types; it is not the http SimpleCallback that BaseInfo subclasses.
 */
package com.torvinor.support.base

interface SimpleCallback<S, F> {
    fun onSuccess(s: S)

    fun onFailed(f: F)
}
