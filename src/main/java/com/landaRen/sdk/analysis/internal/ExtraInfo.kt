package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExtraInfo {
    @Expose
    @SerializedName("appid")
    var appid: String = ""

    @Expose
    @SerializedName("combo_version")
    var comboVersion: String = ""

    @Expose
    @SerializedName("client_merchant")
    var clientMerchant: String = ""
}
