/*
 * Decides whether to show a slim guide by comparing the estimated bytes that slimming would free
 * in the Cloud table with the free space on external volumes, using thresholds from
 * CloudControlStrategyHelper.getCloudGuideStrategy(). check() returns a negative result when the
 * slim-after-backup preference is on; otherwise it hands off to WeakChecker or StrictChecker. Each
 * of these calls calculateSlimSize() and getSdcardSize(), then applies its own percentage and size
 * thresholds. Answers come back as immutable SlimGuideCheckResult values whose space and size
 * fields are zero whenever the guide is not needed.
 */
package com.miui.gallery.discovery.slim;

import android.database.Cursor;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CloudTableUtils;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.cloudcontrol.strategies.CloudGuideStrategy;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.StorageUtil;

import java.io.File;
import java.util.List;

public class SlimGuideChecker {
    /**
     * Column index of the single expression in SLIM_SIZE_PROJECTION.
     */
    public static final int INDEX_SLIM_SIZE = 0;
    private static final String TAG = "SlimGuideChecker";
    // approximate size a file keeps after being slimmed
    private static final long SLIMMED_FILE_APPROXIMATE_SIZE = 200 * 1024;

    /**
     * estimated size freed by slimming: total size minus the approximate size each slimmed file keeps
     */
    public static final String[] SLIM_SIZE_PROJECTION = new String[]{
            "sum(size) - count(_id) * " + SLIMMED_FILE_APPROXIMATE_SIZE
    };

    /**
     * 1) uploaded or custom file
     * 2) media type is image (except GIF)
     * 3) have valid file path
     * 4) media not stored in the two excluded groups
     */
    public static final String SLIM_SIZE_SELECTION =
            "(localFlag NOT IN (11, 0, -1, 2)" +
                    " OR (localFlag=0 AND serverStatus='custom')" +
                    ")" +
                    " AND (serverType=1 AND lower(mimeType) != 'image/gif')" +
                    " AND localFile NOT NULL" +
                    " AND localFile != ''" +
                    " AND localGroupId != " + CloudTableUtils.getCloudIdForGroupWithoutRecord(1000L) +
                    " AND localGroupId != " + CloudTableUtils.getCloudIdForGroupWithoutRecord(1001L);

    /**
     * The %d must be replaced with a timestamp (for example through String.format) before the
     * query runs. The life-before-slimmed threshold is read from the strategy once, at class
     * initialization, so later strategy changes do not reach this string.
     */
    private static final String TIME_SELECTION = "%d - mixedDateTime > " + CloudControlStrategyHelper.getCloudGuideStrategy().getLifeBeforeSlimmed();
    /**
     * Narrows the slim selection to rows with localFlag 0 and serverStatus custom that are older
     * than the threshold; it still contains the %d from TIME_SELECTION.
     */
    public static final String CURRENT_SLIM_SIZE_SELECTION = "serverStatus = 'custom'" +
            " AND localFlag = 0" +
            " AND " + SLIM_SIZE_SELECTION +
            " AND " + TIME_SELECTION;

    public static enum Strategy {
        WEAK, STRICT
    }

    /**
     * check media whether need be slimmed
     *
     * @return if check passed, check() return a valid mSdcardTotalSpace and mSdcardAvailableSpace
     */
    public static SlimGuideCheckResult check(Strategy strategy) {
        SlimGuideCheckResult result;
        // When slim-after-backup is already on, neither the database nor the storage is queried.
        if (GalleryPreferences.Sync.getSlimAfterBackuped()) {
            result = new SlimGuideCheckResult(false, 0, 0, 0);
        } else {
            switch (strategy) {
                case WEAK:
                    result = WeakChecker.check();
                    break;
                case STRICT:
                    result = StrictChecker.check();
                    break;
                default:
                    // Reached only if a constant is added to Strategy without a case here; a null
                    // strategy throws NullPointerException at the switch instead.
                    throw new IllegalArgumentException("unsupported strategy: " + strategy);
            }
        }
        return result;
    }

    /**
     * get sdcard available size and total size
     *
     * @return index-0: available size, index-1: total size
     */
    private static long[] getSdcardSize() {
        // Sums usable and total space over every listed volume that exists; with a null list both
        // stay 0. Example: volumes of 10 GB free of 64 GB and 5 GB free of 32 GB give {15 GB, 96
        // GB}.
        long[] results = new long[]{0, 0};
        List<String> pathes = StorageUtil.getExternalVolumePath(GalleryApp.sGetAndroidContext());
        if (pathes != null) {
            for (String path : pathes) {
                File f = new File(path);
                if (f.exists()) {
                    results[0] += f.getUsableSpace();
                    results[1] += f.getTotalSpace();
                }
            }
        }
        return results;
    }

    private static long calculateSlimSize() {
        Long result = SafeDBUtil.safeQuery(
                GalleryApp.sGetAndroidContext(),
                GalleryContract.Cloud.CLOUD_URI,
                SLIM_SIZE_PROJECTION,
                SLIM_SIZE_SELECTION,
                null,
                null,
                new SafeDBUtil.QueryHandler<Long>() {
                    @Override
                    public Long handle(Cursor cursor) {
                        // moveToNext places the cursor on the aggregate's only row; a missing row
                        // yields null.
                        if (cursor == null || !cursor.moveToNext()) {
                            return null;
                        }
                        return cursor.getLong(INDEX_SLIM_SIZE);
                    }
                });
        // -1 stands for "no row or no cursor" and goes to the threshold test like any other size.
        return result == null ? -1 : result;
    }

    private static class StrictChecker {
        public static SlimGuideCheckResult check() {
            long totalMediaSize = calculateSlimSize();
            long[] sdcardInfo = getSdcardSize();
            long sdcardAvailableSpace = sdcardInfo[0];
            long sdcardTotalSpace = sdcardInfo[1];

            // A negative answer carries zeros, not the measured values.
            return needShowGuide(totalMediaSize, sdcardAvailableSpace, sdcardTotalSpace) ?
                    new SlimGuideCheckResult(true, sdcardAvailableSpace, sdcardTotalSpace, totalMediaSize) :
                    new SlimGuideCheckResult(false, 0, 0, 0);
        }

        private static boolean needShowGuide(long totalSize, long sdcardAvailableSpace, long sdcardTotalSpace) {
            CloudGuideStrategy strategy = CloudControlStrategyHelper.getCloudGuideStrategy();
            // Free space as a percentage of total: 6 GB free of 64 GB is 9.375%, which is below a
            // threshold of 10. If no volume was found, 0.0/0 is NaN, the comparison is false and
            // no guide is shown.
            return (double) (sdcardAvailableSpace) / sdcardTotalSpace * 100 < strategy.getStrictStrategyLowSpacePercentage()
                    && totalSize >= strategy.getStrictStrategyMediaSizeWhenLowSpace();
        }
    }

    private static class WeakChecker {
        public static SlimGuideCheckResult check() {
            long totalMediaSize = calculateSlimSize();
            long[] sdcardInfo = getSdcardSize();

            return needShowGuide(totalMediaSize, sdcardInfo[0], sdcardInfo[1]) ?
                    new SlimGuideCheckResult(true, sdcardInfo[0], sdcardInfo[1], totalMediaSize) :
                    new SlimGuideCheckResult(false, 0, 0, 0);
        }

        private static boolean needShowGuide(long totalSize, long sdcardAvailableSpace, long sdcardTotalSpace) {
            CloudGuideStrategy strategy = CloudControlStrategyHelper.getCloudGuideStrategy();
            // Same test as the strict checker, but with the weak-strategy percentage and
            // media-size thresholds.
            return (double) (sdcardAvailableSpace) / sdcardTotalSpace * 100 < strategy.getWeakStrategyLowSpacePercentage()
                    && totalSize >= strategy.getWeakStrategyMediaSize();
        }

        // index-0: image count, index-1: video count
        private static long[] getMediaInfos() {
            final long[] results = new long[]{
                    0,
                    0
            };
            // Counts rows per serverType through GROUP BY, with one cursor row for each type
            // present; a type with no rows keeps its slot at 0.
            SafeDBUtil.safeQuery(
                    GalleryApp.sGetAndroidContext(),
                    GalleryContract.Cloud.CLOUD_URI,
                    new String[]{"count(_id)",
                            "serverType"},
                    "((localFlag NOT IN (11, 0, -1, 2)" +
                            " OR (localFlag=0 AND serverStatus='custom')" +
                            "))" +
                            " AND (serverType IN (1,2)" +
                            ") GROUP BY serverType",
                    null,
                    null,
                    new SafeDBUtil.QueryHandler<Void>() {
                        @Override
                        public Void handle(Cursor cursor) {
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    int count = cursor.getInt(0);
                                    int serverType = cursor.getInt(1);
                                    // Type 1 fills the image slot; any other returned type, here
                                    // only 2, fills the video slot.
                                    if (serverType == 1) {
                                        results[0] = count;
                                    } else {
                                        results[1] = count;
                                    }
                                }
                            }
                            return null;
                        }
                    });
            return results;
        }
    }

    /**
     * Its constructor is private, so only SlimGuideChecker creates these results.
     */
    public static final class SlimGuideCheckResult {
        public final boolean mNeedSlimGuide;
        public final long mSdcardAvailableSpace;
        public final long mSdcardTotalSpace;
        /**
         * Estimated bytes freed by slimming, from calculateSlimSize().
         */
        public final long mTotalMediaSize;

        private SlimGuideCheckResult(boolean needSlimGuide, long sdcardAvailableSpace, long sdcardTotalSpace, long totalMediaSize) {
            mNeedSlimGuide = needSlimGuide;
            mSdcardAvailableSpace = sdcardAvailableSpace;
            mSdcardTotalSpace = sdcardTotalSpace;
            mTotalMediaSize = totalMediaSize;
        }
    }
}
