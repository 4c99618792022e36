package com.miui.gallery;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the native part of the key-value store MMKV (com.tencent:mmkv's libmmkv, which does not load
 * under Robolectric), as the device has it: initialize takes the root directory without loading the library, a store
 * opens by id only after that (else the library's IllegalStateException), and each store id keeps its values in
 * memory for the process. Only the members that MMKVWrapper calls.
 */
@Implements(value = MMKV.class, isInAndroidSdk = false)
public class DeviceMMKV {
    /** Each store id's values. */
    private static final Map<String, Map<String, Object>> STORES = new ConcurrentHashMap<>();
    private static volatile String sRootDir;

    private String mId;

    @Implementation
    protected static String initialize(Context context, String rootDir, MMKV.LibLoader loader) {
        sRootDir = rootDir;
        return rootDir;
    }

    @Implementation
    protected static MMKV mmkvWithID(String mmapID, int mode) {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class, ReflectionHelpers.ClassParameter.from(long.class, 0L));
        ((DeviceMMKV) Shadow.extract(mmkv)).mId = mmapID;
        return mmkv;
    }

    /** A new test is a fresh install: no store started, none holding values. */
    @Resetter
    public static void reset() {
        STORES.clear();
        sRootDir = null;
    }

    private Map<String, Object> values() {
        return STORES.computeIfAbsent(mId, id -> new ConcurrentHashMap<>());
    }

    private boolean put(String key, Object value) {
        values().put(key, value);
        return true;
    }

    private <T> T get(String key, Class<T> type, T absent) {
        Object value = values().get(key);
        return type.isInstance(value) ? type.cast(value) : absent;
    }

    @Implementation
    protected boolean encode(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, double value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, byte[] value) {
        return put(key, value);
    }

    @Implementation
    protected boolean decodeBool(String key) {
        return get(key, Boolean.class, false);
    }

    @Implementation
    protected int decodeInt(String key) {
        return get(key, Integer.class, 0);
    }

    @Implementation
    protected long decodeLong(String key) {
        return get(key, Long.class, 0L);
    }

    @Implementation
    protected float decodeFloat(String key) {
        return get(key, Float.class, 0f);
    }

    @Implementation
    protected double decodeDouble(String key) {
        return get(key, Double.class, 0d);
    }

    @Implementation
    protected String decodeString(String key) {
        return get(key, String.class, null);
    }

    @Implementation
    protected byte[] decodeBytes(String key) {
        return get(key, byte[].class, null);
    }

    @Implementation
    protected void removeValueForKey(String key) {
        values().remove(key);
    }
}
