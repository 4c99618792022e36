package com.miui.gallery.cloud;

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

/**
 * Wraps the E2EE library's manager for the gallery. Each entry point first runs init, which
 * registers the manager under the "gallery" name once, guarded by the static sInit flag and the
 * class lock. On top of that it reports whether E2EE is on, decrypts streams and key entries, and
 * turns server key-entry JSON into encoded record key strings. For a map of albums it builds a
 * comma-joined list of albumServerId:recordKey items.
 */
public class GalleryE2EEManager {

    /**
     * Set once the manager's init call returns, so later init calls skip it; if that call throws,
     * the flag stays false and the next call tries again.
     */
    public static boolean sInit = false;

    public static synchronized void init(Context context) {
        if (!sInit) {
            E2EEManager.getInstance().init(context, "gallery");
            sInit = true;
        }
    }

    public static boolean isE2EEOpen() {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().isE2EEOpen();
    }

    public static InputStream decryptStream(InputStream is, KeyEntry entry) throws E2EEException, InterruptedException {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().decryptStream(is, entry);
    }

    public static DecryptKeyEntry getDecryptKeyEntry(KeyEntry keyEntry) throws E2EEException, InterruptedException {
        init(StaticContext.sGetAndroidContext());
        return E2EEManager.getInstance().getDecryptKeyEntryForGallery(keyEntry);
    }

    /**
     * Returns null for an empty entry, JSON that yields no key entry, a missing decrypt entry or
     * record key, or any exception, which is printed.
     */
    public static String getDecryptRecordKeyFromKeyEntryStr(String entry) {
        if (TextUtils.isEmpty(entry)) {
            return null;
        }
        init(StaticContext.sGetAndroidContext());
        try {
            KeyEntry keyEntry = KeyEntry.fromServerJson(new JSONObject(entry));
            if (keyEntry == null) {
                return null;
            }
            DecryptKeyEntry decryptKeyEntry = GalleryE2EEManager.getDecryptKeyEntry(keyEntry);
            return (decryptKeyEntry != null && decryptKeyEntry.recordKey != null) ?
                    E2EECommonUtils.encodeToString(decryptKeyEntry.recordKey) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Map keys are album server ids and values are key-entry JSON. Entries that fail conversion
     * are dropped, and the HashSet removes duplicates and keeps no order. For example, one good
     * and one bad entry give a single "id:key" item, and if every entry fails the result is null.
     */
    public static String getAlbumRecordKeyList(Map<String, String> map) {
        if (!BaseMiscUtil.isValid(map)) {
            return null;
        }
        HashSet<String> set = new HashSet<>();
        for (String albumServerId : map.keySet()) {
            String record = convertKeyEntryToRecordKey(albumServerId, map.get(albumServerId));
            if (!TextUtils.isEmpty(record)) {
                set.add(record);
            }
        }
        if (!BaseMiscUtil.isValid(set)) {
            return null;
        }
        DefaultLogger.i("GalleryE2EEManager", "albumRecordKeys count:" + set.size());
        return StringUtils.join(",", set);
    }

    /**
     * Both arguments must be non-empty; any parse or decrypt failure yields null instead of an
     * exception.
     */
    public static String convertKeyEntryToRecordKey(String albumServerId, String keyEntryStr) {
        if (TextUtils.isEmpty(keyEntryStr) || TextUtils.isEmpty(albumServerId)) {
            return null;
        }
        init(StaticContext.sGetAndroidContext());
        try {
            KeyEntry keyEntry = KeyEntry.fromServerJson(new JSONObject(keyEntryStr));
            if (keyEntry == null) {
                return null;
            }
            DecryptKeyEntry decryptKeyEntry = GalleryE2EEManager.getDecryptKeyEntry(keyEntry);
            if (decryptKeyEntry == null) {
                return null;
            }
            return buildAlbumRecordKey(albumServerId, decryptKeyEntry.recordKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The result is the album server id, a colon, then the encoded record key.
     */
    public static String buildAlbumRecordKey(String albumServerId, byte[] recordKey) {
        return albumServerId + ":" + E2EECommonUtils.encodeToString(recordKey);
    }
}
