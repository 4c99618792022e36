/*
 * Holds the end-to-end encryption details attached to a download record.
 * parseDownloadEncryptOrNull fills them from a JSON reply; the plain record key is only available
 * after fillRecordKey. So the order of calls is: parse or set the three inputs, call
 * fillRecordKey, then read getRecordKey.
 */
package cn.sybedor.android.kss.download;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.utils.RecordKeyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEncryptInfo {

    public long mAppKeyVersion;
    public String mRecordIV;
    public String mEncryptedRecordKey;
    /**
     * Plain record key. The parser never sets it, so it stays null until fillRecordKey succeeds.
     */
    public String mRecordKey;
    public String mEncryptSha1;

    public DownloadEncryptInfo() {
        super();
    }

    public void setAppKeyVersion(long appKeyVersion) {
        this.mAppKeyVersion = appKeyVersion;
    }

    public void setRecordIV(String recordIV) {
        this.mRecordIV = recordIV;
    }

    public void setEncryptedRecordKey(String encryptedRecordKey) {
        this.mEncryptedRecordKey = encryptedRecordKey;
    }

    public String getRecordKey() {
        return mRecordKey;
    }

    /**
     * Needs the encrypted key, IV and app key version to be set first. If RecordKeyHelper throws,
     * the assignment never happens and any earlier mRecordKey is kept.
     */
    public void fillRecordKey() throws E2EEException, InterruptedException {
        mRecordKey = RecordKeyHelper.getDecryptRecordKey(mEncryptedRecordKey,
            mRecordIV, mAppKeyVersion);
    }

    public String getRecordIV() {
        return mRecordIV;
    }

    public void setEncryptSha1(String encryptSha1) {
        this.mEncryptSha1 = encryptSha1;
    }

    public static DownloadEncryptInfo parseDownloadEncryptOrNull(JSONObject obj)
            throws JSONException {
        // optJSONObject gives null when "encryptInfo" is absent or is not an object, and that is
        // the only case that returns null. Once the object exists, each of its four keys is
        // required, and getLong/getString throw JSONException if one is missing.
        JSONObject encryptSha1 = obj.optJSONObject("encryptInfo");
        if (encryptSha1 == null)
            return null;
        DownloadEncryptInfo encryptInfo = new DownloadEncryptInfo();
        encryptInfo.setAppKeyVersion(encryptSha1.getLong("appKeyVersion"));
        encryptInfo.setEncryptSha1(encryptSha1.getString("encryptedSha1"));
        encryptInfo.setRecordIV(encryptSha1.getString("recordIV"));
        encryptInfo.setEncryptedRecordKey(encryptSha1.getString("encryptedRecordKey"));
        return encryptInfo;
    }
}
