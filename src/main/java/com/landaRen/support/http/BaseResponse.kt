/*
 * Gson fills retCode and toast from retcode and message; a reply lacking retcode keeps 0 and so
 * counts as success.
 */
package com.landaRen.support.http

import com.google.gson.annotations.SerializedName

/**
 * The API reply: {"retcode", "message", "data"}; retcode 0 is success.
 */
class BaseResponse<T> {

    @SerializedName("retcode")
    var retCode: Int = 0

    @SerializedName("message")
    var toast: String? = null

    var data: T? = null

    fun isSuccess(): Boolean = retCode == 0
}
