package com.xiaomi.e2ee.appkey;

/**
 * A record's key and IV as raw bytes, opened from a KeyEntry (E2EEManager.getDecryptKeyEntryForGallery).
 */
public class DecryptKeyEntry {
    public final byte[] recordKey;
    public final byte[] recordIV;

    public DecryptKeyEntry(byte[] recordKey, byte[] recordIV) {
        this.recordKey = recordKey;
        this.recordIV = recordIV;
    }
}
