/*
 * Finds cloud image rows whose local files are missing and hands them, page by page, to
 * UpDownloadManager for download at a given priority. The public entry points map background or
 * foreground micro-thumbnail and thumbnail requests to priorities. downloadFiles turns the
 * priority's download type into a SQL selection, checks sync conditions before each page and
 * dispatches each page through downloadOneBatch. For thumbnail downloads,
 * getThumbnailDownloadCount first caps how many rows are fetched so the stored thumbnail count
 * stays within the configured limit. The background sequence runs owner downloads, then share
 * downloads, and stops at the first call that returns 2.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.DBShareImage;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.SyncLog;
import com.miui.gallery.util.Utils;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadFromServer {
    private static final String TAG = "DownloadFromServer";

    /**
     * Background micro thumbnails use priority 7 and foreground ones 12; downloadFiles derives the
     * download type only from this priority.
     */
    public static int downloadMicroThumbnailFiles(Context context, boolean isBackground, boolean isShareItem) {
        return downloadFiles(context, isBackground ? 7 : 12, isShareItem);
    }

    public static int downloadThumbnailFiles(Context context, boolean isBackground, boolean isShareItem) {
        return downloadFiles(context, isBackground ? 6 : 11, isShareItem);
    }

    /**
     * Returns 2 when the sync conditions for the priority fail or storage is not ready. Otherwise
     * it returns 0, including when nothing is needed or an exception was logged.
     */
    private static int downloadFiles(Context context, int priority, boolean isShareItem) {
        int result;
        if (SyncConditionManager.check(priority) != 0
                || !GalleryUtils.sIsStorageReady()) {
            result = 2;
        } else if (isShareItem || priority != 6 || !GalleryPreferences.Sync.isEverDownloadedThumbnailBackground()) {
            Log.d(TAG, "download files start.");
            long startTime = System.currentTimeMillis();
            Cursor cursor = null;
            String searchStr = "";
            // Cases fall through so that each type also requires the larger files to be absent
            switch (RequestItemBase.getDownloadTypeByPriority(priority)) {
                case 1:
                    searchStr = searchStr + String.format("(+%s is null OR +%s='') AND ", new Object[]{"microthumbfile",
                            "microthumbfile"});
                case 2:
                    searchStr = searchStr + String.format("(+%s is null) AND ", new Object[]{"thumbnailFile"});
                case 3:
                case 4:
                    searchStr = searchStr + String.format("(+%s is null) ", new Object[]{"localFile"});

                    break;
                default:
                    Utils.assertTrue(false);
            }
            // Rows must have localFlag 0, serverType 1 or 2 and serverStatus custom. Combined with
            // searchStr, type 2 gives (common) AND ((+thumbnailFile is null) AND (+localFile is
            // null) ).
            String commomSearch = String.format(Locale.US, "(+%s=%d) AND (+%s='%d' OR +%s='%d') AND (+%s='%s')",
                    "localFlag", Integer.valueOf(0), "serverType", Integer.valueOf(1), "serverType",
                    Integer.valueOf(2), "serverStatus", "custom");
            String search = String.format(Locale.US, "(%s) AND (%s)", commomSearch, searchStr);
            String sort = "groupId DESC, dateModified DESC ";

            try {
                // Stays unlimited except for thumbnail downloads, where it becomes the remaining
                // room under the configured thumbnail limit.
                int toBeDownloadCount = Integer.MAX_VALUE;
                if (RequestItemBase.getDownloadTypeByPriority(priority) == 2) {
                    String commonThumbnailSearch = String.format(Locale.US, "%s AND (+%s='%d' OR +%s='%d')",
                            "(localFlag NOT IN (11, 0, -1, 2) OR (localFlag=0 AND serverStatus='custom'))",
                            "serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2));
                    // Matches eligible rows that already have their files, by negating the
                    // missing-file selection.
                    String thumbnailSearch = String.format(Locale.US, "(%s) AND NOT (%s)",
                            commonThumbnailSearch, searchStr);
                    toBeDownloadCount = getThumbnailDownloadCount(context, isShareItem, search, thumbnailSearch);
                    // A non-positive count means either nothing is missing or the limit is already
                    // used up. Owner background runs record this so that later priority-6 calls
                    // are skipped.
                    if (toBeDownloadCount <= 0) {
                        if (priority == 6 && !isShareItem) {
                            Log.d(TAG, "no need download thumbnail in background");
                            GalleryPreferences.Sync.setEverDownloadedThumbnailBackground();
                        }
                        result = 0;
                        return result;
                    }
                    // Sorting newest-first by mixedDateTime makes the capped pages take the same
                    // newest items that the count was computed over.
                    sort = "mixedDateTime DESC ";
                }

                String orgSearch = String.format(" (%s) ", search);
                // The provider gets the row budget, for example 380 for a limit of 500 with 120
                // thumbnails already stored, and supplies each page's limit and offset.
                RegularPagingProvider pagingProvider = new RegularPagingProvider(toBeDownloadCount);
                Uri baseUri = isShareItem ? GalleryCloudUtils.SHARE_IMAGE_URI : GalleryCloudUtils.CLOUD_URI;

                Uri uri;
                do {
                    // Conditions are rechecked before every page, so a run stops as soon as
                    // syncing is no longer allowed; the method still returns 0 in that case.
                    if (SyncConditionManager.check(priority) != 0) break;
                    if (pagingProvider != null) {
                        uri = CloudUtils.getLimitUri(baseUri, pagingProvider.getQueryLimit(), pagingProvider
                                .getOffset());
                    } else {
                        uri = CloudUtils.getLimitUri(baseUri, toBeDownloadCount);
                    }

                    cursor = context.getContentResolver().query(uri, CloudUtils.getProjectionAll(), orgSearch,
                            null, sort);
                    if (cursor != null) {
                        downloadOneBatch(cursor, priority, isShareItem);
                        // When another page is wanted, the current cursor is closed here, because
                        // the next query overwrites the variable and finally closes only the last
                        // one.
                        if (pagingProvider != null && pagingProvider.updateShouldContinue(cursor)) {
                            cursor.close();
                            continue;
                        }
                    }
                    break;
                } while (true);
            } catch (Exception e) {
                SyncLog.d(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Log.d(TAG, "download files finish, time:" + (System.currentTimeMillis() - startTime));
            result = 0;
        } else {
            Log.d(TAG, "has downloaded thumbnail in background");
            result = 0;
        }
        return result;
    }

    /**
     * Returns how many more thumbnails may be fetched: the configured limit minus the rows that
     * already have them. Rows are counted only inside a window holding the newest limit-many
     * eligible rows by mixedDateTime. Returns 0 when the limit is not positive or no row in the
     * window lacks files. The result can be zero or negative when stored thumbnails already fill
     * the limit.
     */
    private static int getThumbnailDownloadCount(Context context, boolean isShareItem, String needDownloadSearch,
                                                 String alreadyDownloadSearch) {
        Cursor limitCursor = null;
        Cursor needDownloadCursor = null;
        Cursor alreadyDownloadCursor = null;
        try {
            int totalLimit;
            if (isShareItem) {
                totalLimit = SyncConditionManager.sGetSyncConfig().getTotalSharerSaveThumbnailCountLimit();
            } else {
                totalLimit = SyncConditionManager.sGetSyncConfig().getTotalOwnerSaveThumbnailCountLimit();
            }
            if (totalLimit <= 0) {
                return 0;
            }
            Uri baseUri = isShareItem ? GalleryCloudUtils.SHARE_IMAGE_URI : GalleryCloudUtils.CLOUD_URI;
            // The limit on this uri also caps both counting queries at totalLimit rows.
            Uri uri = CloudUtils.getLimitUri(baseUri, totalLimit);
            String limitSearch = String.format(Locale.US, "%s AND (+%s='%d' OR +%s='%d')", "(localFlag NOT IN (11, 0, -1, 2) OR (localFlag=0 AND serverStatus='custom'))",
                    "serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2));
            String orderBy = "mixedDateTime DESC ";
            limitCursor = context.getContentResolver().query(uri, new String[]{"mixedDateTime"},
                    limitSearch, null, orderBy);
            // If no eligible row exists, the cutoff stays Long.MAX_VALUE, so the later counts
            // match nothing and 0 is returned.
            long timelineLimit = Long.MAX_VALUE;
            if (limitCursor != null && limitCursor.moveToLast()) {
                timelineLimit = limitCursor.getLong(0);
            }

            // Only items at least as new as the oldest of the newest totalLimit items are counted
            String timelineSearch = " AND mixedDateTime>=" + timelineLimit;
            needDownloadCursor = context.getContentResolver().query(uri, new String[]{"_id"},
                    needDownloadSearch + timelineSearch, null, null);
            // Stays -1 for a null or empty cursor, which the check below treats as nothing to
            // download.
            int needDownloadCount = -1;
            if (needDownloadCursor != null && needDownloadCursor.moveToFirst()) {
                needDownloadCount = needDownloadCursor.getCount();
            }
            if (needDownloadCount <= 0) {
                return 0;
            }

            alreadyDownloadCursor = context.getContentResolver().query(uri, new String[]{"_id"},
                    alreadyDownloadSearch + timelineSearch, null, orderBy);
            int alreadyDownloadCount = 0;
            if (alreadyDownloadCursor != null && alreadyDownloadCursor.moveToFirst()) {
                alreadyDownloadCount = alreadyDownloadCursor.getCount();
            }
            return totalLimit - alreadyDownloadCount;
        } finally {
            if (limitCursor != null) {
                limitCursor.close();
            }
            if (needDownloadCursor != null) {
                needDownloadCursor.close();
            }
            if (alreadyDownloadCursor != null) {
                alreadyDownloadCursor.close();
            }
        }
    }

    /**
     * Reads every remaining row from the cursor's current position and wraps each as a
     * DBShareImage or DBCloud according to isShareItem. All of them are then dispatched in one
     * list with the given priority.
     */
    private static void downloadOneBatch(Cursor cursor, int priority, boolean isShareItem) throws Exception {
        if (cursor == null) {
            Log.d(TAG, "there is no cloud to be download.");
        } else {
            ArrayList<RequestCloudItem> downloadArrayItems = Lists.newArrayList();
            while (cursor.moveToNext()) {
                DBImage cloud;
                if (isShareItem) {
                    cloud = new DBShareImage(cursor);
                } else {
                    cloud = new DBCloud(cursor);
                }
                RequestCloudItem requestItem = new RequestCloudItem(priority, cloud);
                downloadArrayItems.add(requestItem);
            }
            UpDownloadManager.dispatchList(downloadArrayItems);
        }
    }

    /**
     * Runs owner micro thumbnails, owner thumbnails, then, if sharing is supported, share micro
     * thumbnails and share thumbnails. It stops at the first result of 2 and returns the last
     * result obtained.
     */
    public static int downloadMicroAndThumbnailsInBackground(Context context) {
        int downloadResult = downloadMicroThumbnailFiles(context, true, false);
        if (downloadResult != 2) {
            SyncLog.d(TAG, "download owner micro thumbnails");
            downloadResult = downloadThumbnailFiles(context, true, false);
            if (downloadResult != 2) {
                SyncLog.d(TAG, "download owner thumbnails");
                if (ApplicationHelper.supportShare()) {
                    downloadResult = downloadMicroThumbnailFiles(context, true, true);
                    if (downloadResult != 2) {
                        SyncLog.d(TAG, "download share micro thumbnails");
                        downloadResult = downloadThumbnailFiles(context, true, true);
                        if (downloadResult == 0) {
                            SyncLog.d(TAG, "download share thumbnails");
                        }
                    }
                }
            }
        }
        return downloadResult;
    }
}
