/*
 * Holds one protocol record parsed by Gson: app id, language, major, id, minimum, create time and
 * the privProto and userProto strings.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolEntity {
    @Expose
    @SerializedName("app_id")
    private long appid;
    private String language;
    private long major;
    private long id;
    private long minimum;
    @Expose
    @SerializedName("create_time")
    private long createTime;
    @Expose
    @SerializedName("priv_proto")
    private String privProto;
    @Expose
    @SerializedName("user_proto")
    private String userProto;

    public long getAppid() {
        return appid;
    }

    /**
     * The int overload widens into the long field; Java picks it for an int argument and
     * setAppid(long) for a long, both storing the same value.
     */
    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getMajor() {
        return major;
    }

    /**
     * Like setAppid(int), this widens into the long field and matches setMajor(long) below for any
     * int.
     */
    public void setMajor(int major) {
        this.major = major;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public void setMajor(long major) {
        this.major = major;
    }

    public long getMinimum() {
        return minimum;
    }

    public void setMinimum(long minimum) {
        this.minimum = minimum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPrivProto() {
        return privProto;
    }

    public void setPrivProto(String protocol) {
        this.privProto = protocol;
    }

    public String getUserProto() {
        return userProto;
    }

    public void setUserProto(String protocol) {
        this.userProto = protocol;
    }
}
