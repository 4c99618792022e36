/*
 * Holds one app key record parsed from a JSON string with five fixed upper-case keys; all fields
 * are final, so a parsed record never changes after construction.
 */
package com.xiaomi.e2ee.appkey;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyInfo {
    public final int appKeyInfoVersion;
    public final long appKeyVersion;
    public final String encryptAppKey;
    public final String decryptAppKey;
    public final String appKeyIV;

    public AppKeyInfo(int appKeyInfoVersion, long appKeyVersion, String encryptAppKey, String decryptAppKey, String appKeyIV) {
        this.appKeyInfoVersion = appKeyInfoVersion;
        this.appKeyVersion = appKeyVersion;
        this.encryptAppKey = encryptAppKey;
        this.decryptAppKey = decryptAppKey;
        this.appKeyIV = appKeyIV;
    }

    public static AppKeyInfo jsonStrToBean(String appKeyInfo) throws JSONException {
        // Every key is required: a missing key, or a value that cannot be converted (such as a
        // non-numeric version), makes the getter throw JSONException, so no partly filled record
        // is ever returned.
        JSONObject jsonObject = new JSONObject(appKeyInfo);
        long appKeyVersion = jsonObject.getLong("APPKEY_VERSION");
        String encryptStr = jsonObject.getString("ENCRYPT_APPKEY");
        String iv = jsonObject.getString("APPKEY_IV");
        String decryptRsaAppKey = jsonObject.getString("DECRYPT_APPKEY");
        int appKeyInfoVersion = jsonObject.getInt("APPKEY_INFO_VERSION");
        return new AppKeyInfo(appKeyInfoVersion, appKeyVersion,encryptStr, decryptRsaAppKey, iv);
    }
}
