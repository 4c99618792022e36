/*
 * Maps storage folder paths to the display names of the apps that own them, caching results in the
 * static map sPathAppNames. The cache is seeded from the provider's whitelist rows, then filled in
 * bulk by preFetchAppNamesMapByFileList, which resolves volume-relative paths through two provider
 * queries per segment and stores "" for paths with no owner. getAppNameByPath reads the cache and
 * drops it when the default locale changes. It returns null unless the locale is zh_CN or zh_TW;
 * otherwise, on a miss, it asks the provider and the package manager.
 */
package com.miui.gallery.StorageExplorer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.provider.FileExplorer;

public class FolderOwnerHelper {
    /**
     * Lower-cased Locale.CHINA, "zh_cn"; the whitelist name key used when no name exists for the
     * current locale.
     */
    private static final String DEFAULT_LANGUAGE = Locale.CHINA.toString().toLowerCase();
    /**
     * Null means the cache must be rebuilt from the whitelist before use; a "" value marks a path
     * that preFetch looked up without finding an owner.
     */
    private static HashMap<String, String> sPathAppNames;
    /**
     * Locale the cached names were built for; getAppNameByPath compares it with the current
     * default to detect a switch.
     */
    private static Locale sLocale = Locale.getDefault();

    /**
     * Creates a fresh map and loads the whitelist first, so later lookups add to or override
     * whitelist entries.
     */
    private static void initiatePathAppNames(Context context) {
        sPathAppNames = new HashMap();
        loadNamesFromWhiteList(context);
    }

    /**
     * Keys are paths relative to storagePath, so a later getAppNameByPath call hits this cache
     * only when given that same relative form. A null list does nothing, and unlike
     * getAppNameByPath this method does not check the locale.
     */
    public static void preFetchAppNamesMapByFileList(Context context, String storagePath, ArrayList<FileFactory.CommonFile> files) {
        if (files != null) {
            if (sPathAppNames == null) {
                initiatePathAppNames(context);
            }
            List<String> relativePathList = new ArrayList();
            for (int i = 0; i < files.size(); i++) {
                String relativePath = getRelativePathAtVolume(storagePath, ((FileFactory.CommonFile) files.get(i)).getAbsolutePath());
                // A null result only comes from a null absolute path; already cached paths are not
                // queried again.
                if (!(relativePath == null || sPathAppNames.containsKey(relativePath))) {
                    relativePathList.add(relativePath);
                }
            }
            if (relativePathList.size() != 0) {
                List<String> findNames = new ArrayList();
                // Query the provider in segments of 100 paths
                int step = 0;
                while (step < relativePathList.size()) {
                    // For 250 paths the segments are [0,100), [100,200) and [200,250), so each IN
                    // list holds at most 100 escaped paths.
                    int to = step + 100;
                    int size = relativePathList.size();
                    if (to > size) {
                        to = size;
                    }
                    processFileListSegment(context, relativePathList.subList(step, to), findNames);
                    step += 100;
                }
                // removeAll drops every occurrence of each found path; what remains gets "" so the
                // next prefetch skips it.
                relativePathList.removeAll(findNames);
                for (String name : relativePathList) {
                    sPathAppNames.put(name, "");
                }
            }
        }
    }

    /**
     * Two-step lookup: first path rows give package ids, then name rows for those ids give the
     * names. Each resolved path is cached and appended to findNames.
     */
    private static void processFileListSegment(Context context, List<String> paths, List<String> findNames) {
        StringBuilder fileNamesBuilder = new StringBuilder();
        for (String name : paths) {
            if (fileNamesBuilder.length() > 0) {
                fileNamesBuilder.append(", ");
            }
            // Each path is quoted and escaped so it can be inlined in the IN list.
            fileNamesBuilder.append(DatabaseUtils.sqlEscapeString(name));
        }
        String filesName = fileNamesBuilder.toString();
        Cursor cursor = context.getContentResolver().query(FileExplorer.PackageDataColumn.CONTENT_URI, new String[]{"package_id", "data3"}, "data3 IN (" + filesName + ") AND mime_type= ?", new String[]{"package_path"}, null);
        if (cursor != null) {
            try {
                // One package id can own several paths, e.g. id 7 with "/a" and "/b", so paths are
                // grouped per id and each gets the name found in the second query.
                HashMap<String, ArrayList<String>> idPathMaps = new HashMap();
                while (cursor.moveToNext()) {
                    String id = String.valueOf(cursor.getInt(0));
                    ArrayList<String> pathList = (ArrayList) idPathMaps.get(id);
                    if (pathList == null) {
                        pathList = new ArrayList();
                    }
                    pathList.add(cursor.getString(1));
                    idPathMaps.put(String.valueOf(cursor.getInt(0)), pathList);
                }
                // filesName is reused to hold the comma-joined package ids for the second query.
                filesName = TextUtils.join(",", idPathMaps.keySet());
                Cursor nameCursor = context.getContentResolver().query(FileExplorer.PackageDataColumn.CONTENT_URI, new String[]{"package_id", "data3"}, "package_id IN (" + filesName + ") AND mime_type=?", new String[]{"package_name"}, null);
                if (nameCursor != null) {
                    try {
                        while (nameCursor.moveToNext()) {
                            // Every path grouped under the row's id gets that name; if an id has
                            // several name rows, the last one read wins.
                            for (String name2 : idPathMaps.get(String.valueOf(nameCursor.getInt(0)))) {
                                sPathAppNames.put(name2, nameCursor.getString(1));
                                findNames.add(name2);
                            }
                        }
                    } finally {
                        nameCursor.close();
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Each row holds a path and a ':'-separated list of lang=name entries; only paths with a name
     * for the current locale or for zh_cn are cached.
     */
    private static void loadNamesFromWhiteList(Context context) {
        Cursor cursor = context.getContentResolver().query(FileExplorer.WhiteListColumns.CONTENT_URI, new String[]{"path", "names"}, null, null, null);
        if (cursor != null) {
            try {
                String lang = sLocale.toString().toLowerCase();
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Names are stored as "lang=name" pairs separated by ':'
                    String[] appItem = cursor.getString(1).split(":");
                    Map<String, String> nameMap = new HashMap();
                    for (String item : appItem) {
                        // For "en_us=A:zh_cn=B" the map becomes {en_us: A, zh_cn: B}; under zh_TW
                        // the key "zh_tw" is absent, so B is chosen.
                        String[] appNameMapentry = item.split("=");
                        nameMap.put(appNameMapentry[0], appNameMapentry[1]);
                    }
                    String appName = null;
                    if (nameMap.containsKey(lang)) {
                        appName = (String) nameMap.get(lang);
                    } else if (nameMap.containsKey(DEFAULT_LANGUAGE)) {
                        appName = (String) nameMap.get(DEFAULT_LANGUAGE);
                    }
                    if (appName != null) {
                        sPathAppNames.put(path, appName);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Order matters: the locale check resets the cache, the language check may return early, and
     * only then is the cache rebuilt and consulted. A cache hit can return "" for a path preFetch
     * found unowned.
     */
    public static String getAppNameByPath(Context context, String path) {
        // sLocale is refreshed first so the check and the reloaded whitelist use the current locale.
        if (!sLocale.equals(Locale.getDefault())) {
            sPathAppNames = null;
            sLocale = Locale.getDefault();
        }
        // Under any other locale null is returned and the cache is not rebuilt.
        if (!isSupportedLauguage()) {
            return null;
        }
        if (sPathAppNames == null) {
            initiatePathAppNames(context);
        }
        if (sPathAppNames.containsKey(path)) {
            return (String) sPathAppNames.get(path);
        }
        PackageManager pm = context.getPackageManager();
        String appName = null;
        // Matches data3 case-insensitively and uses only the first matching row.
        Cursor cursor = context.getContentResolver().query(FileExplorer.CONTENT_PACKAGE_PATH_URI, new String[]{"package_id", "name"}, "LOWER(data3) = ?", new String[]{path.toLowerCase()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String packageName = cursor.getString(1);
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            // The installed package's visible label is preferred. An empty
                            // name is routed, via the thrown exception, into the same fallback as
                            // an uninstalled package: the provider's name for the current locale.
                            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                            CharSequence label = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm);
                            if (TextUtils.isEmpty(label)) {
                                throw new PackageManager.NameNotFoundException();
                            }
                            appName = label.toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            String packageId = cursor.getString(0);
                            Cursor nameCursor = context.getContentResolver().query(FileExplorer.PackageNameColumns.CONTENT_URI, new String[]{"data3"}, "package_id=? AND data4=?", new String[]{packageId, sLocale.toString().toLowerCase()}, null);
                            if (nameCursor != null) {
                                try {
                                    if (nameCursor.moveToFirst()) {
                                        appName = nameCursor.getString(0);
                                    }
                                } finally {
                                    nameCursor.close();
                                }
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Only non-empty names are cached, so a miss is queried again on the next call.
        if (!TextUtils.isEmpty(appName)) {
            sPathAppNames.put(path, appName);
        }
        return appName;
    }

    /**
     * Exact locale match, so zh_HK or a bare "zh" locale is not supported.
     */
    private static boolean isSupportedLauguage() {
        return Locale.TAIWAN.equals(sLocale) || Locale.CHINA.equals(sLocale);
    }

    /**
     * If mountPoint occurs anywhere in path, the first mountPoint.length() characters are dropped:
     * "/storage/emulated/0" with "/storage/emulated/0/DCIM" gives "/DCIM". An empty argument or no
     * match returns path unchanged.
     */
    public static String getRelativePathAtVolume(String mountPoint, String path) {
        if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(mountPoint))) {
            int indexOf = path.indexOf(mountPoint);
            if (indexOf >= 0) {
                return path.substring(mountPoint.length());
            }
        }
        return path;
    }

    public static String getExternalRelativePath(String root, String path) {
        return getRelativePathAtVolume(root, path);
    }
}
