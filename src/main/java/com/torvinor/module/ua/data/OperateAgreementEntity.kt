/*
 * Carries one accept-or-deny choice on a versioned agreement and flattens it into string pairs for
 * a request. Operation lists ACCEPT and DENY for the operation field.
 */
package com.torvinor.module.ua.data

import java.util.HashMap

class OperateAgreementEntity {
    var agreementId = 0
    var agreementVersion = 0
    var operation = ""
    var token: String? = ""
    var uid: String? = ""
    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["agreement_id"] = agreementId.toString()
        map["agreement_version"] = agreementVersion.toString()
        map["operation"] = operation
        // A null token or uid becomes an empty string, so all five keys are always present in the
        // map.
        map["token"] = token ?: ""
        map["uid"] = uid ?: ""
        return map
    }

    object Operation {
        const val ACCEPT = "ACCEPT"
        const val DENY = "DENY"
    }
}
