package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MarketingAgreementEntity: Serializable {
    @SerializedName("agreement_id")
    @Expose
    var agreementId: Int = 0
    @SerializedName("agreement_version")
    @Expose
    var agreementVersion: Int = 0
    @SerializedName("content_url")
    @Expose
    var contentUrl: String = ""
    @SerializedName("user_status")
    @Expose
    var userStatus: String = ""
    @SerializedName("show_dialog_reason")
    @Expose
    var reason: String = ""
    /**
     * The agreement's name, shown as the text of its link.
     */
    @SerializedName("title")
    @Expose
    var title: String = ""

    /**
     * Values for reason: 用于区分是 第一次授权 or 系统升级 (a first consent or an updated agreement).
     */
    object Reason{
        const val NEW_AGREEMENT = "NEW_AGREEMENT"
        const val AGREEMENT_UPDATE = "AGREEMENT_UPDATE"
    }

    /**
     * Values compared with userStatus; any other server string matches neither.
     */
    object UserStatus {
        const val ACCEPTED = "ACCEPTED"
        const val DENIED = "DENIED"
    }
}
