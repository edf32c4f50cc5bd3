/*
 * Represents a database row for one stored analytics event, with its upload content kept as a JSON
 * string. toMap turns a row into the map used for upload: it parses that string back into an
 * UploadContent object and adds fixed identifiers.
 */
package com.landaRen.sdk.analysis.internal

import android.content.Context
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaRen.support.utils.ApplicationUtils
import com.landaRen.support.utils.GsonUtils
import java.io.Serializable

@Table(name = "mihoyosdk_analysis_v2")
class DbEntityV2 : Serializable {


    companion object {
        const val serialVersionUID = -2367285786215758435L
    }

    @Id
    @Column(column = "id")
    @Unique
    var id: Int = 0

    @Column(column = "msgId")
    var msgId: String = ""


    @Column(column = "eventTime")
    var eventTime: String = ""


    @Column(column = "uploadContent")
    var uploadContent = ""

    override fun toString(): String {
        return "DbEntityV2(id=$id, msgId='$msgId', eventTime='$eventTime', uploadContent='$uploadContent')"
    }

    /**
     * applicationId and eventId both get the same constant 900001, and eventName is always
     * "UserBehavior"; only msgId, eventTime and uploadContent come from the row.
     */
    fun toMap(context: Context?): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>()
        map["msgId"]=msgId
        map["applicationId"]=900001
        map["applicationName"]= ApplicationUtils.getApplicationName(context)
        map["eventTime"]=eventTime
        map["eventId"]=900001
        map["eventName"]="UserBehavior"
        map["uploadContent"]= GsonUtils.toBean(uploadContent, UploadContent::class.java)


        return map
    }
}
