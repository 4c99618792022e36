/*
 * Holds the per-upload encryption material: app key info, record IV, plaintext record key and its
 * encrypted form, and the encrypted SHA-1. It also serialises the server-facing parts to JSON.
 * Instances come only from the nested Factory. create either generates a fresh IV and record key
 * wrapped with the current app key, or returns a non-encrypting instance with all material null.
 * createThumbnailEncryptInfo reuses the file's record key under a new IV. No factory sets the
 * encrypted SHA-1, so it must be supplied through setEncryptSha1 before the JSON is built.
 */
package cn.sybedor.android.kss.upload;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.appkey.AppKeyInfo;
import com.xiaomi.e2ee.appkey.AppKeyServiceManager;
import com.xiaomi.e2ee.utils.E2EECommonUtils;
import com.xiaomi.e2ee.utils.RecordKeyHelper;
import com.xiaomi.micloudsdk.serverinfo.ServerEncryptInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadEncryptInfo {
    public AppKeyInfo mAppKeyInfo;
    public String mEncryptSha1;
    // IV
    public String mRecordIV;
    // key
    public String mRecordKey;
    public String mEncryptedRecordKey;
    /**
     * The only field fixed at construction; all the others are public and can change afterwards.
     */
    public final boolean mIsNeedEncrypt;

    private UploadEncryptInfo(AppKeyInfo appKeyInfo, String recordIV, boolean isNeedEncrypt,
                              String encryptedRecordKey, String recordKey) {
        mAppKeyInfo = appKeyInfo;
        mRecordIV = recordIV;
        mIsNeedEncrypt = isNeedEncrypt;
        mEncryptedRecordKey = encryptedRecordKey;
        mRecordKey = recordKey;
    }

    /**
     * Used for the non-encrypting case, where every key field stays null.
     */
    private UploadEncryptInfo(boolean isNeedEncrypt) {
        mIsNeedEncrypt = isNeedEncrypt;
    }

    public boolean isNeedEncrypt() {
        return mIsNeedEncrypt;
    }

    public AppKeyInfo getAppKeyInfo() {
        return mAppKeyInfo;
    }

    public void setEncryptSha1(String encryptSha1) {
        mEncryptSha1 = encryptSha1;
    }

    public void setRecordIV(String recordIV) {
        mRecordIV = recordIV;
    }

    public String getRecordIV() {
        return mRecordIV;
    }

    public String getRecordKey() {
        return mRecordKey;
    }

    public String getEncryptedSha1() {
        return mEncryptSha1;
    }

    /**
     * Decryption uses the IV currently held and the version from mAppKeyInfo, so the matching IV
     * must already be set and app key info must be present.
     */
    public void setEncryptedRecordKeyAndDecrypt(String encryptedKey)
            throws E2EEException, InterruptedException {
        mEncryptedRecordKey = encryptedKey;
        mRecordKey = RecordKeyHelper.getDecryptRecordKey(encryptedKey, mRecordIV, mAppKeyInfo.appKeyVersion);
    }

    public String getEncryptedRecordKey() {
        return mEncryptedRecordKey;
    }

    /**
     * Fields still null are left out of the object, because JSONObject.put with a null value
     * removes the key.
     */
    public JSONObject getRequestServerEncryptInfoJson() throws JSONException {
        JSONObject serverEncryptInfo = new JSONObject();
        serverEncryptInfo.put("appKeyVersion", mAppKeyInfo.appKeyVersion);
        serverEncryptInfo.put("encryptedSha1", mEncryptSha1);
        serverEncryptInfo.put("recordIV", mRecordIV);
        serverEncryptInfo.put("encryptedRecordKey", mEncryptedRecordKey);
        return serverEncryptInfo;
    }

    public static class Factory {
        public static UploadEncryptInfo create(boolean needEncrypt)
                throws E2EEException, InterruptedException {
            if (needEncrypt) {
                // A new random IV and record key are generated on each call, and the record key is
                // encrypted with the app key's decrypted form and this IV.
                String recordIV = E2EECommonUtils.getRandomRecordIV();
                AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKeyInfo();
                if (null != appKeyInfo) {
                    String recordKey = RecordKeyHelper.getRecordKey();
                    String encryptedRecordKey = RecordKeyHelper.getEncryptedRecordKey(
                            recordKey, appKeyInfo.decryptAppKey, recordIV);
                    return new UploadEncryptInfo(appKeyInfo, recordIV, true,
                            encryptedRecordKey, recordKey);
                } else {
                    // When encryption is requested but no app key is available, creation fails
                    // with code -700 instead of returning a plaintext instance.
                    throw new E2EEException(-700,
                            "need encryptInfo but appkey is null");
                }
            } else {
                return new UploadEncryptInfo(false);
            }
        }

        public static UploadEncryptInfo createThumbnailEncryptInfo(String recordIV, ServerEncryptInfo fileEncyptInfo)
                throws E2EEException, JSONException, InterruptedException {
            // Looks up the app key by the version stored with the file and decrypts the file's
            // record key with the file's own IV. It then re-encrypts the same key under the
            // thumbnail's new recordIV, so the file and its thumbnail share one record key but
            // have different IVs and wrapped keys.
            AppKeyInfo appKeyInfo = AppKeyServiceManager.getInstance().getAppKeyInfo(fileEncyptInfo.appKeyVersion);
            String recordKey = RecordKeyHelper.getDecryptRecordKey(fileEncyptInfo.encryptedRecordKey,
                    fileEncyptInfo.recordIV, appKeyInfo.appKeyVersion);
            String encryptedRecordKey = RecordKeyHelper.getEncryptedRecordKey(
                    recordKey, appKeyInfo.decryptAppKey, recordIV);
            return new UploadEncryptInfo(appKeyInfo, recordIV, true,
                    encryptedRecordKey, recordKey);
        }
    }
}
