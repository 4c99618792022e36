/*
 * Wraps a process-wide E2EE manager that is initialized once under the name "gallery"; every E2EE
 * call runs init first with the static app context, so callers need no setup. Server key-entry
 * JSON is parsed into a KeyEntry, unwrapped into a DecryptKeyEntry, and its record key encoded to
 * a string, either bare or prefixed as "albumServerId:key". Conversion failures of any kind return
 * null instead of throwing.
 */
package com.miui.gallery.cloud.e2ee;

import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.e2ee.E2EEManager;
import com.xiaomi.e2ee.appkey.DecryptKeyEntry;
import com.xiaomi.e2ee.appkey.KeyEntry;
import com.xiaomi.e2ee.utils.E2EECommonUtils;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class GalleryE2EEManager {
    /**
     * Set only inside the class lock, so the manager's init runs at most once per process.
     */
    public static boolean sInit;

    public static synchronized void init(Context context) {
        synchronized (GalleryE2EEManager.class) {
            if (!sInit) {
                E2EEManager.getInstance().init(context, "gallery");
                sInit = true;
            }
        }
    }

    public static boolean isE2EEOpen() {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().isE2EEOpen();
    }

    public static InputStream decryptStream(InputStream inputStream, KeyEntry keyEntry) throws E2EEException, InterruptedException {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().decryptStream(inputStream, keyEntry);
    }

    public static DecryptKeyEntry getDecryptKeyEntry(KeyEntry keyEntry) throws E2EEException, InterruptedException {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().getDecryptKeyEntryForGallery(keyEntry);
    }

    /**
     * Returns null for an empty input, a null parsed entry or a missing record key; any exception,
     * including bad JSON, is printed and also yields null.
     */
    public static String getDecryptRecordKeyFromKeyEntryStr(String entry) {
        if (TextUtils.isEmpty(entry)) {
            return null;
        }
        init(StaticContext.sGetAndroidContext());
        KeyEntry keyEntry = null;
        try {
            keyEntry = KeyEntry.fromServerJson(new JSONObject(entry));
            if (keyEntry == null) {
                return null;
            }
            DecryptKeyEntry decryptKeyEntry = getDecryptKeyEntry(keyEntry);
            if (decryptKeyEntry == null || decryptKeyEntry.recordKey == null) {
                return null;
            }
            return E2EECommonUtils.encodeToString(decryptKeyEntry.recordKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries that convert to empty or null are skipped, and identical results collapse in the
     * set. For {a: e1, b: e2} the result is "a:K1,b:K2", but the order follows the HashSet. The
     * result is null when the map is invalid or nothing converts.
     */
    public static String getAlbumRecordKeyList(Map<String, String> map) {
        if (!BaseMiscUtil.isValid(map)) {
            return null;
        }
        HashSet recordKeys = new HashSet();
        for (String albumServerId : map.keySet()) {
            String record = convertKeyEntryToRecordKey(albumServerId, map.get(albumServerId));
            if (!TextUtils.isEmpty(record)) {
                recordKeys.add(record);
            }
        }
        if (!BaseMiscUtil.isValid(recordKeys)) {
            return null;
        }
        DefaultLogger.i("GalleryE2EEManager", "albumRecordKeys count:" + recordKeys.size());
        return StringUtils.join(",", recordKeys);
    }

    public static String convertKeyEntryToRecordKey(String albumServerId, String keyEntryStr) {
        // Both arguments must be non-empty, otherwise null is returned without touching the
        // manager.
        if (!TextUtils.isEmpty(keyEntryStr) && !TextUtils.isEmpty(albumServerId)) {
            init(StaticContext.sGetAndroidContext());
            try {
                KeyEntry keyEntry = KeyEntry.fromServerJson(new JSONObject(keyEntryStr));
                if (keyEntry == null) {
                    return null;
                }
                DecryptKeyEntry decryptKeyEntry = getDecryptKeyEntry(keyEntry);
                if (decryptKeyEntry == null) {
                    return null;
                }
                return buildAlbumRecordKey(albumServerId, decryptKeyEntry.recordKey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Format is "<albumServerId>:<encoded key>".
     */
    public static String buildAlbumRecordKey(String albumServerId, byte[] recordKey) {
        return albumServerId + ":" + E2EECommonUtils.encodeToString(recordKey);
    }
}
