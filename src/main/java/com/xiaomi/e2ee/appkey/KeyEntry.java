/*
 * Holds one encrypted record key, its IV and the app key version it was wrapped with, and converts
 * it to and from a JSON object with fixed camel-case keys.
 */
package com.xiaomi.e2ee.appkey;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyEntry implements Serializable {
    public final String encryptedRecordKey;
    public final String recordIV;
    public final long appKeyVersion;

    public KeyEntry(String encryptedRecordKey, String recordIV, long appKeyVersion) {
        this.encryptedRecordKey = encryptedRecordKey;
        this.recordIV = recordIV;
        this.appKeyVersion = appKeyVersion;
    }

    /**
     * The three key names must match those read by fromServerJson, so an object written here can
     * be read back.
     */
    public JSONObject toServerJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("encryptedRecordKey", encryptedRecordKey);
        jsonObject.put("recordIV", recordIV);
        jsonObject.put("appKeyVersion", appKeyVersion);
       return jsonObject;
    }

    /**
     * Any missing key, or a version that is not numeric, throws JSONException, so no entry is
     * built from partial data.
     */
    public static KeyEntry fromServerJson(JSONObject jsonStr) throws JSONException {
        String encryptedRecordKey = jsonStr.getString("encryptedRecordKey");
        String recordIV = jsonStr.getString("recordIV");
        long appKeyVersion = jsonStr.getLong("appKeyVersion");
        return new KeyEntry(encryptedRecordKey, recordIV, appKeyVersion);
    }

    @Override
    public String toString() {
        // The encrypted key and IV are written out in full, so the resulting text carries both
        // values.
        return "KeyEntry{" +
                "encryptedRecordKey='" + encryptedRecordKey + '\'' +
                ", recordIV='" + recordIV + '\'' +
                ", appKeyVersion=" + appKeyVersion +
                '}';
    }
}
