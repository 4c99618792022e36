/*
 * Saves the set of favorite file paths into a compressed preference, and later marks the matching
 * cloud rows as favorites again. doSave joins the paths with a NUL separator and stores the
 * result. doRecovery decompresses it and splits it on NUL, or on a comma for data without NUL. It
 * then resolves each path to cloud row ids, scanning the file when no row exists yet, and adds
 * those ids to favorites. The preference is cleared only after a recovery pass ends without an
 * exception.
 */
package com.miui.gallery.provider.datarecovery;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.FavoritesManager;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StringUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class FavoriteSaveAndRecoveryImpl extends BaseDataSaveAndRecoveryImpl {
    private final static String TAG = "GlobalSync--FavoriteDataSaveAndRecoveryImpl";
    /**
     * Separator between paths in data saved by earlier versions. split() drops the trailing empty
     * piece left after the last separator.
     */
    public static String SPLIT_TAG = ",";

    /**
     * Separator between saved paths. A file path cannot contain this character.
     */
    private static final String PATH_SEPARATOR = "\0";

    /**
     * Joins every favorite path with PATH_SEPARATOR, including one after the last path. The
     * result is compressed into a preference. If there are no favorites,
     * nothing is written.
     */
    @Override
    public void doSave() {
        Set<String> favoritePathSet = FavoritesManager.queryFavoritePaths();
        if (!BaseMiscUtil.isValid(favoritePathSet)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Example: paths /a.jpg and /b.jpg give "/a.jpg\0/b.jpg\0", which splits back into exactly
        // two paths.
        favoritePathSet.forEach(path -> builder.append(path).append(PATH_SEPARATOR));
        try {
            String saveString = dataCompress(builder.toString());
            DefaultLogger.d(TAG, "saveString length =" + saveString.length());
            GalleryPreferences.Favorites.putTempFavoritePaths(saveString);
            DefaultLogger.fd(TAG, "saveFavorite success");
        } catch (IOException e) {
            DefaultLogger.e(TAG, e);
        }
    }

    @Override
    public void doRecovery() {
        String tempFavoritePaths = GalleryPreferences.Favorites.getTempFavoritePaths();
        // An empty preference means nothing was saved, or an earlier recovery already cleared it.
        if (StringUtils.isEmpty(tempFavoritePaths)) {
            DefaultLogger.fd(TAG, "tempFavoritePaths is null");
            return;
        }
        DefaultLogger.fd(TAG, "begin Favorite doRecovery.");
        try {
            String savedPaths = dataUncompress(tempFavoritePaths);
            // The separator is chosen by content. Because doSave adds NUL after every path, even a
            // single saved path contains one. Data such as "/a.jpg,/b.jpg" has no NUL and splits
            // on the comma into two paths.
            String[] pathList = savedPaths.split(savedPaths.contains(PATH_SEPARATOR) ? PATH_SEPARATOR : SPLIT_TAG);
            Arrays.stream(pathList).forEach(localFile -> {
                // Skips empty pieces, such as those left between two adjacent separators.
                if (StringUtils.isEmpty(localFile)) {
                    return;
                }
                Collection<Long> cloudIds = queryCloudIdsByPath(localFile);
                if(!BaseMiscUtil.isValid(cloudIds)) {
                    // file not in the cloud table yet: scan it and query again
                    ScannerEngine.getInstance().scanFile(GalleryApp.sGetAndroidContext(), localFile, 28);
                    // Second lookup after the scan; if it still finds no row, the path is silently
                    // skipped.
                    cloudIds = queryCloudIdsByPath(localFile);
                }
                if(!BaseMiscUtil.isValid(cloudIds)) {
                    return;
                }
                // Every row matching the path is favorited, since more than one cloud row can
                // share the same localFile.
                CloudUtils.addToFavoritesById(GalleryApp.sGetAndroidContext(), cloudIds.stream().mapToLong(Long::longValue).toArray());
            });
            // An exception in the loop skips this line, so the remaining paths are not processed
            // and the saved paths stay for a later attempt.
            cleanTempSp();
            DefaultLogger.fd(TAG,  "recover favorite success");
        } catch (Exception e) {
            DefaultLogger.e(TAG, e);
        }
    }

    public void cleanTempSp() {
        GalleryPreferences.Favorites.putTempFavoritePaths(null);
    }

    /**
     * Exact match on the localFile column. Returns null instead of an empty list when no row
     * matches, which the callers' validity checks cover.
     */
    public List<Long> queryCloudIdsByPath(String realPath) {
        String cloudSelection = "localFile = ?";
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryCloudUtils.CLOUD_URI,
                new String[]{"_id"}, cloudSelection, new String[]{realPath}, null, cursor -> {
                    if (cursor == null || cursor.getCount() == 0) {
                        return null;
                    }
                    List<Long> result = new ArrayList<>(cursor.getCount());
                    cursor.moveToFirst();
                    do {
                        result.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                    return result;
                });
    }
}
