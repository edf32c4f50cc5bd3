package com.landaRen.sdk.userpermission.internal.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The compareProtocolVersion answer: whether the server's agreement differs from the version sent,
 * and that agreement.
 */
public class GetProtocolEntity {
    @SerializedName("modified")
    private boolean modified;
    @SerializedName("protocol")
    private ProtocolEntity protocol = new ProtocolEntity();

    public boolean isModified() {
        return modified;
    }

    public ProtocolEntity getProtocol() {
        return protocol;
    }
}
