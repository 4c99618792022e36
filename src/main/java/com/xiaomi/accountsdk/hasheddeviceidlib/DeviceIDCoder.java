/*
 * Turns bytes into an MD5 digest written as lowercase hex; the device id code uses it to hash OAID
 * and Android ID values.
 */
package com.xiaomi.accountsdk.hasheddeviceidlib;

import com.xiaomi.accountsdk.utils.AccountLogger;

import java.security.MessageDigest;

public class DeviceIDCoder {
    private final static String TAG = "AccountCoder";

    /**
     * Returns null for null or empty input, and also when the digest fails; otherwise it returns
     * 32 hex characters.
     */
    public static String getDataMd5Digest(byte[] data) {
        if (data == null || data.length == 0)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            return getHexString(messageDigest.digest());
        } catch (Exception e) {
            AccountLogger.log(TAG, "getDataMd5Digest", e);
        }
        return null;
    }

    public static String getHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int digit;
        for (int i = 0; i < data.length; i++) {
            // Masking the byte after it is widened to int keeps the digit between 0 and 15 even
            // for negative bytes; for example, 0xAF gives 10 and then 15, written as "af".
            digit = (data[i] & 0xf0) >> 4;
            if (digit >= 0 && digit <= 9)
                sb.append((char) ('0' + digit));
            else
                sb.append((char) ('a' + digit - 10));

            digit = data[i] & 0xf;
            if (digit >= 0 && digit <= 9)
                sb.append((char) ('0' + digit));
            else
                sb.append((char) ('a' + digit - 10));
        }
        return sb.toString();
    }
}
