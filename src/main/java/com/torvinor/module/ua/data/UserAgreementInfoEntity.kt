/*
 * Wraps the agreement read from the "protocol" key; modified can be read anywhere but set only
 * inside this class.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserAgreementInfoEntity {
    @SerializedName("protocol")
    @Expose
    val userAgreement = UserAgreementEntity()

    var modified: Boolean = false
        private set
}
