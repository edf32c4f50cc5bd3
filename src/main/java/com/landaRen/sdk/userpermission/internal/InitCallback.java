package com.landaRen.sdk.userpermission.internal;

/**
 * Given to UserAgreementSDK.init; the handler keeps it and calls nothing on it.
 */
public interface InitCallback {
}
