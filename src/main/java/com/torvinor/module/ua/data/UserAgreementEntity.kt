/*
 * Gson model of one user agreement: app id, version pair, language, the two agreement text fields
 * and a creation time.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserAgreementEntity {
    @SerializedName("app_id")
    @Expose
    var appid: Long = 0

    var id: Long = 0

    var language: String? = null

    var major: Long = 0

    var minimum: Long = 0

    @SerializedName("priv_proto")
    @Expose
    var privProto: String? = null

    @SerializedName("user_proto")
    @Expose
    var userProto: String? = null

    @SerializedName("create_time")
    @Expose
    var createTime: Long = 0
}
