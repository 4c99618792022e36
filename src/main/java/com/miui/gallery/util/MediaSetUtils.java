/*
 * Maps the camera and screenshot folders on one or two storage cards to bucket ids and to the
 * gallery's media sets. Each card's camera and screenshots folder has its own bucket id, while one
 * merged album per kind uses a fixed id made from a path that is only hashed, never read. The
 * checks compare an id with ids recomputed from the current storage paths, and the conversions
 * turn a per-card album path into the merged album's /local/all path. The home media set helpers
 * choose between the /merge/all set and the camera set by a feature flag, and the create variants
 * also seed the all-album cache with the chosen set.
 */
package com.miui.gallery.util;

import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.AllAlbumCache;
import com.miui.gallery.data.DataManager;
import com.miui.gallery.data.MediaObject;
import com.miui.gallery.data.MediaSet;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;
import java.util.Comparator;

public class MediaSetUtils {
    /**
     * Shared instance used to sort media sets by name.
     */
    public static final Comparator<MediaSet> NAME_COMPARATOR = new NameComparator();
    /**
     * Computed once at class load from the main card root, so it does not follow later storage
     * changes.
     */
    public static final int IMPORTED_BUCKET_ID = GalleryUtils.getBucketId(StorageUtils.getMainSDCardRoot() + "/Imported");
    /**
     * Only hashed into CAMERA_BUCKET_ID and returned by getSpecialMediaSetFilePath; nothing here
     * opens it.
     */
    private static final String SPECIAL_CAMERA_BUCKET_FILE_PATH = "/storage/special_sdcard_not_exist/camera";
    private static final int CAMERA_BUCKET_ID = GalleryUtils.getBucketId(SPECIAL_CAMERA_BUCKET_FILE_PATH);
    private static final String SPECIAL_SCREENSHOTS_BUCKET_FILE_PATH = "/storage/special_sdcard_not_exist/screenshots";
    /**
     * Screenshots counterpart of CAMERA_BUCKET_ID, also fixed at class load.
     */
    private static final int SCREENSHOTS_BUCKET_ID = GalleryUtils.getBucketId(SPECIAL_SCREENSHOTS_BUCKET_FILE_PATH);

    public static class NameComparator implements Comparator<MediaSet> {
        /**
         * Orders by sort name ignoring case, then by path string with case. Two sets named Travel
         * and travel therefore still get a fixed order, and only sets with the same path compare
         * equal.
         */
        public int compare(MediaSet set1, MediaSet set2) {
            int result = set1.getSortName().compareToIgnoreCase(set2.getSortName());
            if (result != 0) {
                return result;
            }
            return set1.getPath().toString().compareTo(set2.getPath().toString());
        }
    }

    /**
     * Lists the internal card id and then the external one when two cards are present, and
     * otherwise the main card's single id. A new list is built on each call.
     */
    public static ArrayList<Integer> getCameraBucketIds() {
        ArrayList<Integer> all = new ArrayList();
        if (StorageUtils.hasTwoSDCard()) {
            all.add(Integer.valueOf(getInternalSdCardCameraBucketId()));
            all.add(Integer.valueOf(getExternalSdCardCameraBucketId()));
        } else {
            all.add(Integer.valueOf(getMainSdCardCameraBucketId()));
        }
        return all;
    }

    /**
     * Same layout as getCameraBucketIds, for screenshot folders.
     */
    public static ArrayList<Integer> getScreenshotsBucketIds() {
        ArrayList<Integer> all = new ArrayList();
        if (StorageUtils.hasTwoSDCard()) {
            all.add(Integer.valueOf(getInternalSdCardScreenshotsBucketId()));
            all.add(Integer.valueOf(getExternalSdCardScreenshotsBucketId()));
        } else {
            all.add(Integer.valueOf(getMainSdCardScreenshotsBucketId()));
        }
        return all;
    }

    /**
     * Camera folder paths in the same order as getCameraBucketIds, recomputed on each call.
     */
    public static ArrayList<String> getSingleSpecialCameraFilePaths() {
        ArrayList<String> all = new ArrayList();
        if (StorageUtils.hasTwoSDCard()) {
            all.add(StorageUtils.getInternalSDCardCameraFilePath());
            all.add(StorageUtils.getExternalSDCardCameraFilePath());
        } else {
            all.add(StorageUtils.getMainSDCardCameraFilePath());
        }
        return all;
    }

    public static ArrayList<String> getSingleSpecialScreenshotsFilePaths() {
        ArrayList<String> all = new ArrayList();
        if (StorageUtils.hasTwoSDCard()) {
            all.add(StorageUtils.getInternalSDCardScreenshotsFilePath());
            all.add(StorageUtils.getExternalSDCardScreenshotsFilePath());
        } else {
            all.add(StorageUtils.getMainSDCardScreenshotsFilePath());
        }
        return all;
    }

    /**
     * Bucket id of the camera folder on the data card, which is not part of the lists above.
     */
    public static int getDataSdCardCameraBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getDataSDCardCameraFilePath());
    }

    public static int getDataSdCardScreenshotsBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getDataSDCardScreenshotsFilePath());
    }

    private static int getInternalSdCardCameraBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getInternalSDCardCameraFilePath());
    }

    private static int getExternalSdCardCameraBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getExternalSDCardCameraFilePath());
    }

    private static int getMainSdCardCameraBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getMainSDCardCameraFilePath());
    }

    private static int getInternalSdCardScreenshotsBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getInternalSDCardScreenshotsFilePath());
    }

    private static int getExternalSdCardScreenshotsBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getExternalSDCardScreenshotsFilePath());
    }

    private static int getMainSdCardScreenshotsBucketId() {
        return GalleryUtils.getBucketId(StorageUtils.getMainSDCardScreenshotsFilePath());
    }

    /**
     * Returns an empty string for a null path, a path whose object is null, or an object that is
     * not a media set.
     */
    public static String getMediaSetAlbumKeyByPath(Path path) {
        if (path == null) {
            return "";
        }
        String localAlbumKey = "";
        MediaObject mediaObject = path.getObject();
        if (mediaObject != null && (mediaObject instanceof MediaSet)) {
            localAlbumKey = ((MediaSet) mediaObject).getAlbumKey();
        }
        return localAlbumKey;
    }

    /**
     * Camera paths are tried before screenshots paths, and the first path whose bucket id matches
     * wins. No match gives an empty string.
     */
    public static String getSingleSpecialBucketFilePath(int localBucketID) {
        for (String cameraFilePath : getSingleSpecialCameraFilePaths()) {
            if (localBucketID == GalleryUtils.getBucketId(cameraFilePath)) {
                return cameraFilePath;
            }
        }
        for (String screenshotsFilePath : getSingleSpecialScreenshotsFilePaths()) {
            if (localBucketID == GalleryUtils.getBucketId(screenshotsFilePath)) {
                return screenshotsFilePath;
            }
        }
        return "";
    }

    /**
     * True only for the merged camera id and not for any per-card camera id; see
     * isSingleCameraAlbumBucketId for those.
     */
    public static boolean isMergedCameraAlbumBucketId(int localBucketID) {
        return localBucketID == CAMERA_BUCKET_ID;
    }

    public static boolean isMergedScreenshotsAlbumBucketId(int localBucketID) {
        return localBucketID == SCREENSHOTS_BUCKET_ID;
    }

    /**
     * Covers only the two merged ids, unlike isSingleSpecialAlbumBucketId.
     */
    public static boolean isSpecialAlbumBucketId(int localBucketID) {
        return isMergedScreenshotsAlbumBucketId(localBucketID) || isMergedCameraAlbumBucketId(localBucketID);
    }

    /**
     * Maps a per-card camera or screenshots id to the merged media set of that kind, and any other
     * id to null.
     */
    public static MediaSet findSpecialAlbumBySingleBucketId(int localBucketID) {
        if (isSingleCameraAlbumBucketId(localBucketID)) {
            return getCameraMediaSet();
        }
        if (isSingleScreenshotsAlbumBucketId(localBucketID)) {
            return getScreenshotsMediaSet();
        }
        return null;
    }

    public static boolean isSingleSpecialAlbumBucketId(int localBucketID) {
        return isSingleCameraAlbumBucketId(localBucketID) || isSingleScreenshotsAlbumBucketId(localBucketID);
    }

    /**
     * Bucket ids are recomputed from the current card paths on each call, so the answer follows
     * storage changes.
     */
    public static boolean isSingleCameraAlbumBucketId(int localBucketID) {
        for (String cameraFilePath : getSingleSpecialCameraFilePaths()) {
            if (localBucketID == GalleryUtils.getBucketId(cameraFilePath)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSingleScreenshotsAlbumBucketId(int localBucketID) {
        for (String screenshotsFilePath : getSingleSpecialScreenshotsFilePaths()) {
            if (localBucketID == GalleryUtils.getBucketId(screenshotsFilePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by path string against the merged camera set. A null argument or a missing data
     * manager gives false.
     */
    public static boolean isCameraMediaSet(MediaSet mediaSet) {
        if (mediaSet != null) {
            MediaSet cameraMediaSet = getCameraMediaSet();
            if (cameraMediaSet != null && TextUtils.equals(mediaSet.getPath().toString(), cameraMediaSet.getPath().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, bucket id 42 gives /local/all/42.
     */
    private static Path getSpecialBucketPath(int bucketId) {
        return Path.fromString("/local/all/" + bucketId);
    }

    /**
     * Parses the path suffix as a bucket id. A per-card camera or screenshots id becomes the
     * merged path of that kind, and any other id keeps the original path. A suffix that is not an
     * int is logged and the original path is returned, and a null path is returned as it is.
     */
    public static Path convertSpecialSingleAlbumToMergedAlbum(Path originalPath) {
        Path path = originalPath;
        if (originalPath != null) {
            try {
                int bucketId = Integer.parseInt(originalPath.getSuffix());
                if (isSingleCameraAlbumBucketId(bucketId)) {
                    path = getSpecialBucketPath(CAMERA_BUCKET_ID);
                } else if (isSingleScreenshotsAlbumBucketId(bucketId)) {
                    path = getSpecialBucketPath(SCREENSHOTS_BUCKET_ID);
                }
            } catch (Exception e) {
                Log.d("MediaSetUtils", "fail to convert to special path", e);
                return path;
            }
        }
        return path;
    }

    /**
     * Gives the hashed path behind a merged id, or an empty string for any other id.
     */
    public static String getSpecialMediaSetFilePath(int bucketId) {
        if (bucketId == CAMERA_BUCKET_ID) {
            return SPECIAL_CAMERA_BUCKET_FILE_PATH;
        }
        if (bucketId == SCREENSHOTS_BUCKET_ID) {
            return SPECIAL_SCREENSHOTS_BUCKET_FILE_PATH;
        }
        return "";
    }

    /**
     * Looks up the merged screenshots set through the app's data manager.
     */
    public static MediaSet getScreenshotsMediaSet() {
        return GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaSet(getSpecialBucketPath(SCREENSHOTS_BUCKET_ID));
    }

    /**
     * With the timeline feature open, the home set is the /merge/all set; otherwise it is the
     * camera set. Either way it is also passed to the all-album cache.
     */
    public static MediaSet createHomeMediaSet() {
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            return createMultiTableMediaSet();
        }
        return createCameraMediaSet();
    }

    /**
     * The set is fetched before the cache is seeded, and it may be null when there is no data
     * manager.
     */
    private static MediaSet createCameraMediaSet() {
        MediaSet cameraMediaSet = getCameraMediaSet();
        AllAlbumCache allAlbumCache = GalleryAppImpl.sGetGalleryContext().getAllAlbumCache();
        allAlbumCache.initWithCameraMediaSet(cameraMediaSet);
        return cameraMediaSet;
    }

    private static MediaSet createMultiTableMediaSet() {
        MediaSet multiTableMediaSet = getMultiTableMediaSet();
        AllAlbumCache allAlbumCache = GalleryAppImpl.sGetGalleryContext().getAllAlbumCache();
        allAlbumCache.initWithCameraMediaSet(multiTableMediaSet);
        return multiTableMediaSet;
    }

    /**
     * Seeds the cache the same way as createCameraMediaSet, using the /merge/timeline set.
     */
    public static MediaSet createTimeLineMediaSet() {
        MediaSet timelineMediaSet = getTimeLineMediaSet();
        AllAlbumCache allAlbumCache = GalleryAppImpl.sGetGalleryContext().getAllAlbumCache();
        allAlbumCache.initWithCameraMediaSet(timelineMediaSet);
        return timelineMediaSet;
    }

    /**
     * Chooses the same set as createHomeMediaSet but leaves the all-album cache untouched.
     */
    public static MediaSet getHomeMediaSet() {
        if (ApplicationHelper.isTimeLineFeatureOpen()) {
            return getMultiTableMediaSet();
        }
        return getCameraMediaSet();
    }

    private static MediaSet getMultiTableMediaSet() {
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
        if (dataManager == null) {
            return null;
        }
        return dataManager.getMediaSet(Path.fromString("/merge/all"));
    }

    private static MediaSet getTimeLineMediaSet() {
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
        if (dataManager == null) {
            return null;
        }
        return dataManager.getMediaSet(Path.fromString("/merge/timeline"));
    }

    /**
     * Returns null when the app has no data manager yet.
     */
    public static MediaSet getCameraMediaSet() {
        DataManager dataManager = GalleryAppImpl.sGetGalleryContext().getDataManager();
        if (dataManager == null) {
            return null;
        }
        return dataManager.getMediaSet(Path.fromString("/local/all/" + CAMERA_BUCKET_ID));
    }

    /**
     * A file under the non-data camera folder maps to the merged camera album, and one under the
     * non-data screenshots folder maps to the merged screenshots album, with camera checked first.
     * Any other file uses the bucket id of the given path itself.
     */
    public static String getPathFromFilePathForScreensaver(String filePath) {
        int bucketId;
        if (StorageUtils.containsFilePath(StorageUtils.getNonDataSDCardCameraFilePath(), filePath)) {
            bucketId = CAMERA_BUCKET_ID;
        } else if (StorageUtils.containsFilePath(StorageUtils.getNonDataSDCardScreenshotsFilePath(), filePath)) {
            bucketId = SCREENSHOTS_BUCKET_ID;
        } else {
            bucketId = GalleryUtils.getBucketId(filePath);
        }
        return "/local/all/" + bucketId;
    }
}
