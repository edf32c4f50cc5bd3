/*
 * Serializable cache record pairing an Int needShow flag and a Boolean isUpdate with a major and
 * minimum version. Only the first two carry Gson annotations, and the explicit accessors just read
 * and write the backing field.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserAgreementCacheEntity: Serializable {
    @SerializedName("need_show")
    @Expose
    var needShow = 0
    @SerializedName("is_update")
    @Expose
    var isUpdate = false
    var major = 0L
        get() {return field}
        set(major) {
            field = major
        }
    var minimum = 0L
        get() {
            return field
        }
        set(minimum) {
            field = minimum
        }

    override fun toString(): String {
        // Log output labels this object ProtocolCacheEntity, so search logs by that name.
        return "ProtocolCacheEntity(needShow=$needShow, isUpdate=$isUpdate, major=$major, minimum=$minimum)"
    }
}
