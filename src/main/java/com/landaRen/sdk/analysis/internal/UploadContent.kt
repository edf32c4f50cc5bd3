package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadContent {
    @Expose
    @SerializedName("commonInfo")
    var commonInfo: CommonInfo? = null

    @Expose
    @SerializedName("eventInfo")
    var eventInfo: EventInfo? = null
}
