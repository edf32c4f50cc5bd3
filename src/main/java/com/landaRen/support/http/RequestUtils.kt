/*
 * Serializes a parameter map into a JSON request body.
 */
package com.landaRen.support.http

import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object RequestUtils {

    fun generateRequestBody(params: Map<String,Any>): RequestBody {
        // With HTML escaping turned off, characters such as < and & stay literal.
        val gson = GsonBuilder().disableHtmlEscaping().create()
        var jsonParams =""
        // If serialization throws, the body sent is empty but still labelled as JSON.
        try {
            jsonParams =gson.toJson(params)
        }catch (e:Exception){
        }

        return jsonParams.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

}
