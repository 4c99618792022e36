/*
 * Serves market-supplied replacement launcher icons described by icon.config in
 * /data/system/theme/market. Public reads first call ensureInit, which reloads the config map when
 * the file's modification time changes and empties both caches when the file is gone. getIcon
 * finds a config by activity key, then by package. It returns a cached composed bitmap if the weak
 * reference still holds one; otherwise it decodes, scales and composes the icon file and caches
 * the result. Each of the two maps is guarded by locking on the map object itself.
 */
package miui.content.res;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.graphics.BitmapFactoryCompat;
import miui.io.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketIconCustomizer {
    public static final String CONFIG_FILE_NAME = "icon.config";
    public static final String CONFIG_FILE_PATH = "/data/system/theme/market";
    public static final String TAG = "MarketIconCustomizer";
    public static final int VERSION = 1;
    /**
     * Composed bitmaps keyed by config key name. Weak references let the garbage collector drop
     * them, after which the entry yields no drawable and the icon is rebuilt from the file.
     */
    private static final Map<String, WeakReference<Bitmap>> sIconCache = new HashMap<>();
    private static final Map<String, CustomizeIconConfig> sIconConfigCache = new HashMap<>();
    /**
     * Modification time of the last loaded config file; a matching time skips the reload.
     */
    private static long sConfigFileLastModified = 0;

    /**
     * Replaces the whole config map with the entries under customizeIconData.data. Any read or
     * parse failure, including a missing customizeIconData object, leaves the map empty. A
     * malformed single entry is skipped without stopping the loop.
     */
    private static void loadConfig(File config) {
        JSONArray array;
        try {
            String content = IOUtils.readFileAsString(config.getAbsolutePath());
            array = new JSONObject(content).optJSONObject("customizeIconData").optJSONArray("data");
        } catch (Exception e) {
            array = null;
        }
        synchronized (sIconConfigCache) {
            sIconConfigCache.clear();
            if (array != null) {
                if (array.length() != 0) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        CustomizeIconConfig ic = null;
                        try {
                            ic = CustomizeIconConfig.createFromJSON(array.getJSONObject(i));
                        } catch (Exception e2) {
                        }
                        if (ic != null) {
                            // An entry with the same key name as an earlier one overwrites it, so
                            // the last one in the array wins.
                            sIconConfigCache.put(ic.getKeyName(), ic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class so concurrent callers do not load the file twice. The context is
     * not read, which lets getCurrentValidCustomizeIconIDList pass null.
     */
    private static synchronized void ensureInit(Context context) {
        File config = new File(CONFIG_FILE_PATH, CONFIG_FILE_NAME);
        if (!config.exists()) {
            synchronized (sIconConfigCache) {
                sIconConfigCache.clear();
            }
            synchronized (sIconCache) {
                sIconCache.clear();
            }
            return;
        }
        long lastModified = config.lastModified();
        if (sConfigFileLastModified == lastModified) {
            return;
        }
        sConfigFileLastModified = lastModified;
        loadConfig(config);
        // Cached bitmaps were built from the previous config, so every reload drops them.
        synchronized (sIconCache) {
            sIconCache.clear();
        }
    }

    /**
     * Returns null when no valid config exists for the component or when its icon file cannot be
     * used. A config that is valid only through its deep link yields no drawable here.
     */
    public static Drawable getIcon(Context context, String packageName, String className, int styleId, ApplicationInfo info, boolean loadEntryIcon) {
        ensureInit(context);
        CustomizeIconConfig iconConfig = getCustomizedConfig(packageName, className);
        if (iconConfig == null) {
            return null;
        }
        // A hit wraps the cached bitmap in a new drawable on each call. A miss, or a bitmap that
        // has been collected, falls through to loading from the file.
        Drawable d = getDrawableFromMemoryCache(iconConfig);
        if (d != null) {
            return d;
        }
        return getMarketCustomizedIcon(context, iconConfig, styleId, info, loadEntryIcon);
    }

    private static Drawable getMarketCustomizedIcon(Context context, CustomizeIconConfig iconConfig, int styleId, ApplicationInfo info, boolean loadEntryIcon) {
        if (iconConfig == null) {
            return null;
        }
        Drawable d = null;
        // Only the icon file's time window decides whether the file is loaded.
        if (iconConfig.isCustomizedIconValid()) {
            d = getDrawableFromFile(context, iconConfig);
        }
        return d;
    }

    private static Drawable getDrawableFromFile(Context context, CustomizeIconConfig iconConfig) {
        Bitmap bitmap = getBitmapFromFile(iconConfig.getFileName());
        if (bitmap != null) {
            // The scaled bitmap is passed with the mask, background, pattern and border names to
            // IconCustomizer.composeIconWithTransform. If that returns null, nothing is cached.
            bitmap = IconCustomizer.composeIconWithTransform(bitmap, "icon_mask.png", "icon_background.png", "icon_pattern.png", "icon_border.png");
        }
        if (bitmap != null) {
            synchronized (sIconCache) {
                WeakReference<Bitmap> bitmapReference = new WeakReference<>(bitmap);
                sIconCache.put(iconConfig.getKeyName(), bitmapReference);
            }
            return bitmapToCustomizeDrawable(bitmap, iconConfig);
        }
        return null;
    }

    private static Bitmap getBitmapFromFile(String fileName) {
        // The file name is resolved inside the market directory, so names in the config are paths
        // relative to it.
        File iconFile = new File(CONFIG_FILE_PATH, fileName);
        if (!iconFile.isFile() || !iconFile.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactoryCompat.decodeFile(iconFile.getAbsolutePath());
        if (bitmap != null) {
            bitmap = IconCustomizer.scaleBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Neither reloads nor checks time windows. It only turns a still-reachable cached bitmap into
     * a drawable and returns null when the entry is absent or its bitmap was collected.
     */
    private static BitmapDrawable getDrawableFromMemoryCache(CustomizeIconConfig config) {
        WeakReference<Bitmap> bitmapReference;
        synchronized (sIconCache) {
            bitmapReference = sIconCache.get(config.getKeyName());
        }
        if (bitmapReference == null) {
            return null;
        }
        return bitmapToCustomizeDrawable(bitmapReference.get(), config);
    }

    /**
     * Tries the exact activity key first, then the package-wide entry stored under the bare
     * package name. A config found outside both of its time windows is reported as null, the same
     * as no config.
     */
    public static CustomizeIconConfig getCustomizedConfig(String packageName, String className) {
        CustomizeIconConfig iconConfig;
        synchronized (sIconConfigCache) {
            iconConfig = sIconConfigCache.get(CustomizeIconConfig.getMappingKey(packageName, className));
            if (iconConfig == null) {
                iconConfig = sIconConfigCache.get(packageName);
            }
        }
        if (iconConfig == null || iconConfig.isValid()) {
            return iconConfig;
        }
        return null;
    }

    private static CustomizeBitmapDrawable bitmapToCustomizeDrawable(Bitmap bitmap, CustomizeIconConfig iconConfig) {
        if (bitmap == null || iconConfig == null) {
            return null;
        }
        return new CustomizeBitmapDrawable(Resources.getSystem(), bitmap, iconConfig);
    }

    /**
     * Lists key name and id pairs for configs whose icon file window covers the current time;
     * deep-link-only entries are left out. The list is a new one built while holding the config
     * lock.
     */
    public static List<Pair<String, String>> getCurrentValidCustomizeIconIDList() {
        ensureInit(null);
        final List<Pair<String, String>> validIDList = new ArrayList<>();
        synchronized (sIconConfigCache) {
            sIconConfigCache.entrySet().forEach(entry -> {
                CustomizeIconConfig iconConfig = entry.getValue();
                if (iconConfig != null && iconConfig.getPackageName() != null && iconConfig.isCustomizedIconValid()) {
                    validIDList.add(new Pair<>(iconConfig.getKeyName(), iconConfig.getId()));
                }
            });
        }
        return validIDList;
    }

    /**
     * Removes the bitmap entry stored under the given string, or every entry when it is null; the
     * config map is left untouched.
     */
    public static void clearCache(String packageName) {
        synchronized (sIconCache) {
            if (packageName == null) {
                sIconCache.clear();
            } else {
                sIconCache.remove(packageName);
            }
        }
    }
}
