/*
 * Reports a load's outcome; load also calls onRefuse, loading nothing, for an empty non-anonymous
 * userId.
 */
package com.landaRen.sdk.userpermission.internal;

public interface LoadCallback {
    /**
     * 用户协议被显示时被调用
     */
    void onShow();

    /**
     * 用户协议被拒绝时被调用
     */
    void onRefuse();

    /**
     * 用户协议被同意时被调用
     */
    void onAccept();

    /**
     * 用户协议未显示时被调用
     */
    void onNotShow();
}
