package com.landaRen.sdk.analysis.internal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventInfo {
    /**
     * Milliseconds since the epoch, as text.
     */
    @Expose
    @SerializedName("time")
    var time: String = ""

    /**
     * The reported action.
     */
    @Expose
    @SerializedName("module_name")
    var moduleName: String = ""

    @Expose
    @SerializedName("extra_info")
    var extraInfo: Map<String, Any>? = null
}
