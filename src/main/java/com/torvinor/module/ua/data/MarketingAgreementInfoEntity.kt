/*
 * Holds the marketing agreements that Gson reads from the "marketing_agreements" key; the list
 * stays null if the key is missing.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MarketingAgreementInfoEntity {
    @SerializedName("marketing_agreements")
    @Expose
    var marketingAgreementEntities: List<MarketingAgreementEntity>? = null
}
