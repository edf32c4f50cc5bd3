/*
 * Holds a cached protocol state: an update flag, an int show flag and the major and minimum
 * numbers.
 */
package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProtocolCacheEntity {

    @Expose
    @SerializedName("is_update")
    private boolean isUpdate;
    @Expose
    @SerializedName("need_show")
    private int needShow;
    private long major;
    private long minimum;

    public int getNeedShow() {
        return needShow;
    }

    public void setNeedShow(int needShow) {
        this.needShow = needShow;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }


    public long getMajor() {
        return major;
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
}
