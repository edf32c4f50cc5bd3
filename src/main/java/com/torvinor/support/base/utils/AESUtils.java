package com.torvinor.support.base.utils;

import android.content.Context;
import android.text.TextUtils;

public class AESUtils {
    /**
     * Null or empty input is returned as is without touching the native library; other failures
     * come back from CryptoUtils as null (encrypt) or an empty string (decrypt), not an exception.
     */
    public static String encrypt(Context context,String data) throws Exception{
        if(TextUtils.isEmpty(data)) return data;

        return CryptoUtils.AESEncrypt(data);
    }
    public static String encrypt(String data) throws Exception{
        if(TextUtils.isEmpty(data)) return data;

        return CryptoUtils.AESEncrypt(data);
    }
    public static String decrypt(Context context,String data) throws Exception{
        if(TextUtils.isEmpty(data)) return data;

        return CryptoUtils.AESDecrypt(data);
    }
    public static String decrypt(String data) throws Exception{
        if(TextUtils.isEmpty(data)) return data;
        return CryptoUtils.AESDecrypt(data);
    }
}
