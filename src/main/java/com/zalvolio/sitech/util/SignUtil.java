package com.zalvolio.sitech.util;

import android.content.Context;

import com.zalvolio.sitech.model.bean.ServiceTimestampBean;

import app.util.Md5Util;

/**
 * Signs requests and encrypts passwords with the timestamp (and salt) the server handed out, so
 * a captured value cannot be replayed later.
 */
public class SignUtil {

    /**
     * MD5 (hex) of userId + timestamp + salt.
     */
    public static String sign(Context context, String userId, String timestamp, String salt) {
        return Md5Util.md5Hex(userId + timestamp + salt);
    }

    /**
     * The password followed by the server timestamp, RSA-encrypted with the app's public key.
     */
    public static String encryptPassword(Context context, String password, ServiceTimestampBean timestamp) {
        return RsaUtils.encryptPassword(context, password + timestamp.getData().getTimestamp());
    }

    public static String encrypt(Context context, String password, ServiceTimestampBean timestamp) {
        return encryptPassword(context, password, timestamp);
    }
}
