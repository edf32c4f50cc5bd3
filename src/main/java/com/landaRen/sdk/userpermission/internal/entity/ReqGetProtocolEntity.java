/*
 * Builds the request parameters for fetching a protocol and flattens them with toMap into string
 * pairs keyed app_id, language, major, minimum and channel_id.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ReqGetProtocolEntity {
    @SerializedName("app_id")
    private String appid;
    private String language;
    private long major;
    private long minimum;
    @SerializedName("channel_id")
    private String channelId;

    public ReqGetProtocolEntity(String appid, String language, String channelId) {
        this.appid = appid;
        this.language = language;
        // major and minimum hold 0 after construction; setMajor and setMinimum must be called
        // before toMap for other values to appear.
        this.major = major;
        this.minimum = minimum;
        this.channelId = channelId;
    }

    public void setMajor(long major) {
        this.major = major;
    }


    public void setMinimum(long minimum) {
        this.minimum = minimum;
    }

    public String getAppid() {
        return appid;
    }

    public String getLanguage() {
        return language;
    }

    public long getMajor() {
        return major;
    }

    public long getMinimum() {
        return minimum;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();

        map.put("app_id", appid);
        map.put("language", language);
        // Longs turn into decimal strings, e.g. major 3 gives "3".
        map.put("major", major + "");
        map.put("minimum", minimum + "");
        // Concatenation turns a null channelId into the string "null", while a null appid or
        // language is stored as a null value.
        map.put("channel_id", channelId + "");

        return map;
    }
}
