/*
 * Resolves which app owns a folder on external storage and returns that app's display name,
 * caching every answer in one path-to-name map per instance. The map is created lazily by either
 * entry point and first filled from the whitelist, using the names for the current locale.
 * preFetchAppNamesMapByFileList looks up all uncached paths of a listing in batches, with two
 * queries per batch. It stores "" for paths with no owner so they are not queried again.
 * getAppNameByPath answers one path only under the Taiwan or China locale, and rebuilds the map
 * when the locale changes.
 */
package com.miui.gallery.util.deviceprovider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.FileFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miui.provider.FileExplorer;

public class PhoneFolderOwnerProvider implements FolderOwnerProviderInterface {

    /**
     * Caps how many paths go into one IN clause. For example, 250 new paths are queried as the
     * index ranges [0,100), [100,200) and [200,250).
     */
    private final int FILE_LIST_SEGMENT_LENGTH = 100;
    /**
     * Keyed by path relative to the volume. A value of "" means the path was looked up and no
     * owner was found.
     */
    private HashMap<String, String> sPathAppNames;
    /**
     * Locale.CHINA.toString() is "zh_CN", so this is "zh_cn". It is the fallback language key used
     * when a whitelist entry has no name for the current locale.
     */
    private final String DEFAULT_LANGUAGE = Locale.CHINA.toString().toLowerCase();

    @Override
    public void preFetchAppNamesMapByFileList(Context context, String externalStoragePathString, ArrayList<FileFactory.CommonFile> files) {
        // A null list returns before the map is even created.
        if (files == null) {
            return;
        }

        if (sPathAppNames == null) {
            initiatePathAppNames(context);
        }

        List<String> relativePathList = new ArrayList<String>();
        // Filter existed path from file list.
        for (int i = 0; i < files.size(); i++) {
            String absolutePath = files.get(i).getAbsolutePath();
            String relativePath = getRelativePathAtVolume(externalStoragePathString, absolutePath);
            // Paths already in the map are skipped, including those marked "", so only unseen
            // paths reach the database. A null relative path comes only from a null absolute path.
            if (relativePath != null && !sPathAppNames.containsKey(relativePath)) {
                relativePathList.add(relativePath);
            }
        }

        // Nothing new to resolve, so no query is made.
        if (relativePathList.size() == 0) {
            return;
        }


        // Query relative paths in segments.
        List<String> foundFilePathList = new ArrayList<String>();
        for (int i = 0; i < relativePathList.size(); i = i + FILE_LIST_SEGMENT_LENGTH) {
            int startIndex = i;
            int endIndex = startIndex + FILE_LIST_SEGMENT_LENGTH;
            // Clamps the last segment to the list end.
            endIndex = endIndex > relativePathList.size() ? relativePathList.size() : endIndex;
            // subList is a view of relativePathList. It is only read while that list is unchanged,
            // and removeAll runs after the loop.
            List<String> relativePathSegment = relativePathList.subList(startIndex, endIndex);
            processFileListSegment(context, relativePathSegment, foundFilePathList);
        }

        // Put some path which deviceprovider can not find it into Map with empty string, to avoid query database in remainder times.
        relativePathList.removeAll(foundFilePathList);

        for (String relativePath : relativePathList) {
            sPathAppNames.put(relativePath, "");
        }
    }

    /**
     * Replaces the whole map. On a locale change this also drops entries that were prefetched or
     * cached by earlier lookups.
     */
    private void initiatePathAppNames(Context context) {
        sPathAppNames = new HashMap<String, String>();
        loadNamesFromWhiteList(context);
    }

    /**
     * Resolves one batch with two queries. The first takes the package_path rows whose data3 is
     * one of the paths and groups those paths by package_id. The second takes the package_name
     * rows for those ids and gives their data3 to every path of that package. Each resolved path
     * goes into the map and into foundFilePathList.
     */
    private void processFileListSegment(Context context, List<String> relativePathList, List<String> foundFilePathList) {
        StringBuilder filePaths = new StringBuilder();
        Iterator<String> filePathIterator = relativePathList.iterator();
        // Concatenate all file to single string.
        while (filePathIterator.hasNext()) {
            String currentPath = filePathIterator.next();
            if (filePaths.length() > 0) {
                filePaths.append(", ");
            }
            // sqlEscapeString wraps each path in single quotes and doubles any inner quote. For
            // example, /DCIM and /a'b join to '/DCIM', '/a''b', which can sit inline in the IN
            // list.
            filePaths.append(DatabaseUtils.sqlEscapeString(currentPath));
        }
        String filePathsString = filePaths.toString();

        // Use one query to fill all files owned package_id.
        Cursor packageId2DataCursor = context.getContentResolver().query(FileExplorer.PackageDataColumn.CONTENT_URI,
                new String[] {
                        "package_id",
                        "data3"
                },
                "data3 IN (" + filePathsString + ") AND mime_type= ?",
                new String[] {
                        "package_path"
                }, null);
        if (packageId2DataCursor != null) {
            try {
                // For each file, find their owner by package_id, and save relative between package_id and owner file.
                Map<String, ArrayList<String>> packageId2FilesMap = new HashMap<String, ArrayList<String>>();
                while (packageId2DataCursor.moveToNext()) {
                    // The id is read as an int and turned into a String, the same way the second
                    // loop builds its lookup key, so the two keys match.
                    String packageId = String.valueOf(packageId2DataCursor.getInt(0));
                    ArrayList<String> relativePaths = packageId2FilesMap.get(packageId);
                    if (relativePaths == null) {
                        relativePaths = new ArrayList<String>();
                    }
                    relativePaths.add(packageId2DataCursor.getString(1));

                    // The put is what registers a newly created list; for an existing list it
                    // stores the same object again.
                    packageId2FilesMap.put(String.valueOf(packageId2DataCursor.getInt(0)), relativePaths);
                }

                // Use one query to pick up app name for each package_id.
                filePathsString = TextUtils.join(",", packageId2FilesMap.keySet());
                Cursor packageIdMappingCursor = context.getContentResolver().query(FileExplorer.PackageDataColumn.CONTENT_URI,
                        new String[] {
                                "package_id",
                                "data3"
                        },
                        "package_id IN (" + filePathsString + ") AND mime_type=?",
                        new String[] {
                                "package_name"
                        },
                        null);
                // Fill each app_name mapping to relative path.
                if (packageIdMappingCursor != null) {
                    try {
                        while (packageIdMappingCursor.moveToNext()) {
                            int packageId = packageIdMappingCursor.getInt(0);
                            List<String> owningFilePathList = packageId2FilesMap.get(String.valueOf(packageId));

                            for (String relativePath : owningFilePathList) {
                                // If a package has several name rows, the last one read wins. A
                                // path can be added to foundFilePathList more than once, which
                                // removeAll tolerates.
                                sPathAppNames.put(relativePath, packageIdMappingCursor.getString(1));
                                foundFilePathList.add(relativePath);
                            }
                        }
                    } finally {
                        packageIdMappingCursor.close();
                    }
                }
            } finally {
                packageId2DataCursor.close();
            }
        }

    }

    /**
     * Each names value holds entries of the form lang=name separated by ":". For
     * "zh_tw=Foto:zh_cn=Tuku", the zh_TW locale gives "Foto" and any other locale falls back to
     * "Tuku". A row matching neither language is not cached.
     */
    private void loadNamesFromWhiteList(Context context) {
        Cursor c = context.getContentResolver().query(
                FileExplorer.WhiteListColumns.CONTENT_URI,
                new String[]{
                        "path",
                        "names",},
                null,
                null,
                null);
        if (null != c) {
            try {
                // Reads sLocale rather than Locale.getDefault(), so sLocale must be updated before
                // the map is rebuilt.
                String currentLanguage = sLocale.toString().toLowerCase();
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    String[] nameAndLanguage = c.getString(1).split(":");
                    Map<String, String> languageSameNames = new HashMap<String, String>();
                    for (String nameWithLanguage : nameAndLanguage) {
                        String[] languageAndName = nameWithLanguage.split("=");
                        languageSameNames.put(languageAndName[0], languageAndName[1]);
                    }
                    String name = null;
                    if (languageSameNames.containsKey(currentLanguage)) {
                        name = languageSameNames.get(currentLanguage);
                    } else if (languageSameNames.containsKey(DEFAULT_LANGUAGE)) {
                        name = languageSameNames.get(DEFAULT_LANGUAGE);
                    }

                    if (name != null) {
                        sPathAppNames.put(path, name);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public String getAppNameByPath(Context context, String path) {
        // Uses exact Locale equality, so any locale other than TAIWAN or CHINA gets null without
        // touching the map.
        if (!isSupportedLauguage()) {
            return null;
        }

        if (sPathAppNames == null) {
            initiatePathAppNames(context);
        }
        // Names are language specific, so a locale change drops every cached entry and reloads the
        // whitelist names for the new locale.
        if (!sLocale.equals(Locale.getDefault())) {
            // Updated before initiatePathAppNames so the whitelist is read in the new language.
            sLocale = Locale.getDefault();
            initiatePathAppNames(context);
        }

        String name = null;
        // A cached "" from prefetching is returned as "", not null.
        if (sPathAppNames.containsKey(path)) {
            name = sPathAppNames.get(path);
        } else {
            PackageManager pm = context.getPackageManager();
            String packageId = null;
            // Both sides are lowercased, so the match ignores case.
            Cursor c = context.getContentResolver().query(
                    FileExplorer.CONTENT_PACKAGE_PATH_URI,
                    new String[]{
                            "package_id",
                            "name",},
                    "LOWER(data3) = ?",
                    new String[]{
                            path.toLowerCase(),},
                    null);
            if (null != c) {
                try {
                    // Only the first matching row is used.
                    if (c.moveToFirst()) {
                        String packageName = c.getString(1);
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                // The installed app's label is preferred. An empty label throws
                                // NameNotFoundException on purpose, so it takes the same fallback
                                // as a package that is not installed.
                                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                                CharSequence label = packageInfo != null ? pm.getApplicationLabel(packageInfo.applicationInfo) : null;
                                if (!TextUtils.isEmpty(label)) {
                                    name = label.toString();
                                } else {
                                    throw new PackageManager.NameNotFoundException();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // The fallback reads the stored name whose data4 equals the
                                // lowercased locale string, such as "zh_tw".
                                packageId = c.getString(0);
                                Cursor cc = context.getContentResolver().query(FileExplorer.PackageNameColumns.CONTENT_URI,
                                        new String[] {
                                                "data3",},
                                        "package_id=? AND data4=?",
                                        new String[] {
                                                packageId,
                                                sLocale.toString().toLowerCase(),},
                                        null);
                                if (cc != null) {
                                    try {
                                        if (cc.moveToFirst()) {
                                            name = cc.getString(0);
                                        }
                                    } finally {
                                        cc.close();
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    c.close();
                }
            }

            // Only non-empty names are cached, so a path that was not found here is queried again
            // on its next call.
            if (!TextUtils.isEmpty(name)) {
                sPathAppNames.put(path, name);
            }
        }

        return name;
    }

    private boolean isSupportedLauguage() {
        Locale current = Locale.getDefault();
        return Locale.TAIWAN.equals(current) || Locale.CHINA.equals(current);
    }


    /**
     * Kept per instance and compared in getAppNameByPath to detect a locale change.
     */
    private Locale sLocale = Locale.getDefault();


    /**
     * If either string is empty or volumePath does not occur in file, file is returned unchanged.
     * Otherwise the first volumePath.length() characters are dropped. For example,
     * /storage/emulated/0 with /storage/emulated/0/DCIM gives /DCIM.
     */
    public String getRelativePathAtVolume(String volumePath, String file) {
        if (!TextUtils.isEmpty(file)
                && !TextUtils.isEmpty(volumePath)
                && file.indexOf(volumePath) >= 0) {

            return file.substring(volumePath.length());
        } else {
            return file;
        }
    }

    @Override
    public String getExternalRelativePath(String externalStoragePathString, String path) {
        return getRelativePathAtVolume(externalStoragePathString, path);
    }
}
