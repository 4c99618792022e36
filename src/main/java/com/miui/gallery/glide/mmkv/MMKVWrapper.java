/*
 * Wraps the MMKV key-value store behind static helpers. initialize must run first: it loads MMKV's
 * native library through ReLinker, roots MMKV storage in an "mmkv" folder under the app's external
 * files directory, and fixes the disk-cache root that getCachePath resolves against. Each store id
 * is opened once in multi-process mode and kept in a static map, so encode, decode and remove
 * reuse that instance. encode and decode choose the MMKV call from the value's runtime type or the
 * requested class. The ForMultiProcess variants send everything to one fixed shared id.
 */
package com.miui.gallery.glide.mmkv;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MMKVWrapper {
    /**
     * Opened stores keyed by id, filled lazily by getOrCreateMMKV; nothing in this class removes
     * entries.
     */
    public static final Map<String, MMKV> mmkvMap = new HashMap<>();
    /**
     * Null until initialize runs; getCachePath then resolves against no parent, so the result ends
     * up relative to the working directory.
     */
    public static File mGlideCache = null;

    public static void initialize(Context context) {
        File filesPath = context.getExternalFilesDir(null);
        initializeMMKV(context, new File(filesPath, "mmkv"));
        mGlideCache = new File(filesPath, "gallery_disk_cache");
    }

    public static void encode(String mmkvId, String key, Object value) {
        MMKV mmkv = getOrCreateMMKV(mmkvId);
        // The first matching type wins; a null value or any other type, such as a Short, writes
        // nothing and reports no error.
        if (value instanceof Boolean) {
            mmkv.encode(key, (Boolean) value);
        } else if (value instanceof Integer) {
            mmkv.encode(key, (Integer) value);
        } else if (value instanceof Long) {
            mmkv.encode(key, (Long) value);
        } else if (value instanceof Float) {
            mmkv.encode(key, (Float) value);
        } else if (value instanceof Double) {
            mmkv.encode(key, (Double) value);
        } else if (value instanceof String) {
            mmkv.encode(key, (String) value);
        } else if (value instanceof byte[]) {
            mmkv.encode(key, (byte[]) value);
        }
    }

    public static <T> T decode(String mmkvId, String key, Class<T> clazz) {
        MMKV mmkv = getOrCreateMMKV(mmkvId);
        // A missing key yields the library's default for that type, so callers cannot tell it
        // apart from a stored default value.
        if (clazz == Boolean.class) {
            return clazz.cast(mmkv.decodeBool(key));
        } else if (clazz == Integer.class) {
            return clazz.cast(mmkv.decodeInt(key));
        } else if (clazz == Long.class) {
            return clazz.cast(mmkv.decodeLong(key));
        } else if (clazz == Float.class) {
            return clazz.cast(mmkv.decodeFloat(key));
        } else if (clazz == Double.class) {
            return clazz.cast(mmkv.decodeDouble(key));
        } else if (clazz == String.class) {
            return clazz.cast(mmkv.decodeString(key));
        } else if (clazz == byte[].class) {
            return clazz.cast(mmkv.decodeBytes(key));
        }
        // Reached for any class outside the seven handled ones.
        return null;
    }

    public static void encodeForMultiProcess(String key, Object value) {
        encode("gallery_common_mmkv_tag", key, value);
    }

    public static <T> T decodeForMultiProcess(String key, Class<T> clazz) {
        return decode("gallery_common_mmkv_tag", key, clazz);
    }

    public static String getCachePath(String feature) {
        // Always ends with a separator, e.g. feature "thumb" gives
        // ".../gallery_disk_cache/thumb/".
        return new File(mGlideCache, feature).getAbsolutePath() + File.separator;
    }

    public static void remove(String mmkvId, String key) {
        getOrCreateMMKV(mmkvId).removeValueForKey(key);
    }

    public static MMKV getOrCreateMMKV(String mmkvId) {
        MMKV mmkv = mmkvMap.get(mmkvId);
        if (null == mmkv) {
            // Multi-process mode lets other processes of the app read and write the same store
            // file.
            mmkv = MMKV.mmkvWithID(mmkvId, MMKV.MULTI_PROCESS_MODE);
            mmkvMap.put(mmkvId, mmkv);
        }
        return mmkv;
    }

    public static void initializeMMKV(Context context, File file) {
        // The loader hook makes MMKV load its native libraries through ReLinker instead of the
        // default loader.
        MMKV.initialize(context, file.getAbsolutePath(), new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(context, libName);
            }
        });
    }
}
