/*
 * Describes the outcome of an API call: Success carries data, Error carries a Throwable, and
 * Loading marks work in progress. toString gives a short tag for each case.
 */
package com.landaRen.support.http

sealed class Result<out R> {

    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val t: Throwable) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[throwable=$t]"
            Loading -> "Loading"
        }
    }

}
