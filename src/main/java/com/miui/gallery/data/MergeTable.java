/*
 * Describes three sources for a merged timeline: table 0 for internal media, table 1 for external
 * media and table 2 for cloud items, kept in mTables by table id. Each MergeTableItem carries a
 * query URI, projection, selection, arguments and sort order, plus ChangeNotifiers that watch
 * related URIs so isDirty can tell when a requery is due. getItem turns a row into a MergeItemData
 * for merging, and getMediaItem loads the full MediaItem for the same row. A per-table enable
 * state and a one-shot changed flag let callers notice when a source is switched on or off. The
 * constructor builds the tables, and recreateTables rebuilds them from scratch.
 */
package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.CloudAllItemsMediaSetSqlSentenceGetter;
import com.miui.gallery.cloud.CloudMediaItem;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.LoadCloudMediaItem;
import com.miui.gallery.cloud.PowerPagingProvider;
import com.miui.gallery.cloud.SyncInProgress;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MergeTable {
    /**
     * Keyed by tableId; initTables always stores keys 0, 1 and 2, and getTables relies on key 2
     * being present.
     */
    private HashMap<Integer, MergeTableItem> mTables = Maps.newHashMap();
    private ChangeNotifier.Listener mListener;
    public MergeTable(ChangeNotifier.Listener listener) {
        mListener = listener;
        initTables();
    }

    /**
     * Returns a new list of the current items, not mTables itself. The list holds the same item
     * objects, so the cloud enable update made after the copy is still seen through it.
     */
    synchronized public ArrayList<MergeTableItem> getTables() {
        ArrayList<MergeTableItem> tables = Lists.newArrayList();
        tables.addAll(mTables.values());
        // the cloud table follows the current sync availability
        boolean isCloudEnable = GalleryCloudUtils.isGalleryCloudSyncable(GalleryAppImpl.sGetAndroidContext());
        // Key 2 is the cloud table; setEnable raises its changed flag only when availability
        // actually flips.
        MergeTableItem tableItem = mTables.get(2);
        tableItem.setEnable(isCloudEnable);
        return tables;
    }

    /**
     * Resets every table's changed flag, so the next isChanged poll reports only later toggles.
     */
    synchronized public void clearChangedFlag() {
        for (MergeTableItem tableItem: mTables.values()) {
            tableItem.clearChangedFlag();
        }
    }

    /**
     * One mergeable source. As an inner class, its subclasses can call MergeTable helpers such as
     * getMediaItemByCursor.
     */
    abstract class MergeTableItem {
        private boolean isEnable = true;
        private boolean isChanged = false;
        ChangeNotifier[] notifiers;
        int tableId;
        Uri uriForQuery;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;
        String[] mediaItemImageProjection;
        String[] mediaItemVideoProjection;

        PowerPagingProvider pagingProvider;

        public MergeTableItem(int tableId, Uri uriForQuery, Uri[] urisForNotify, String[] projection, String selection, String[] selectionArgs, String sortOrder, String[] mediaItemImageProjection, String[] mediaItemVideoProjection, ChangeNotifier.Listener listener) {
            this.tableId = tableId;
            this.uriForQuery = uriForQuery;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.mediaItemImageProjection = mediaItemImageProjection;
            this.mediaItemVideoProjection = mediaItemVideoProjection;
            // With notify URIs, one notifier is made for each non-null entry. A null or empty
            // array falls back to a single notifier on the query URI, so the table then watches
            // what it queries.
            if (urisForNotify != null && urisForNotify.length > 0) {
                notifiers = new ChangeNotifier[urisForNotify.length];
                for (int i = 0; i < urisForNotify.length; i++) {
                    if (urisForNotify[i] != null) {
                        notifiers[i] = new ChangeNotifier(listener, urisForNotify[i], GalleryAppImpl.sGetGalleryContext());
                    }
                }
            } else {
                notifiers = new ChangeNotifier[1];
                notifiers[0] = new ChangeNotifier(listener, uriForQuery, GalleryAppImpl.sGetGalleryContext());
            }
        }

        /**
         * Maps a row laid out by the projection into the lightweight record used for merging.
         */
        public abstract MergeItemData getItem(Cursor cursor);

        /**
         * The constructor does not call this, so pagingProvider stays null until it runs.
         */
        public void initPagingProvider() {
            pagingProvider = new PowerPagingProvider();
        }

        /**
         * isImage selects which kind of item to build for the row.
         */
        public abstract MediaItem getMediaItem(Cursor cursor, boolean isImage);

        /**
         * Returns true as soon as any notifier reports a change; notifier flags are not cleared
         * here.
         */
        public boolean isDirty() {
            for (ChangeNotifier notifier : notifiers) {
                if (notifier.isDirty()) {
                    return true;
                }
            }
            return false;
        }

        synchronized public boolean isEnable() {
            return isEnable;
        }

        /**
         * Setting the same value again does nothing and raises no flag. For example, enabled true,
         * then setEnable(false) flags a change, but a second setEnable(false) does not.
         */
        synchronized public void setEnable(boolean enable) {
            if (isEnable != enable) {
                isEnable = enable;
                isChanged = true;
            }
        }

        /**
         * Read-and-clear: after one toggle, the first call returns true and later calls return
         * false until the next toggle.
         */
        synchronized public boolean isChanged() {
            if (isChanged) {
                isChanged = false;
                return true;
            }
            return false;
        }

        synchronized public void clearChangedFlag() {
            isChanged = false;
        }
    }

    /**
     * The row's first column names the child of the image or video item path for the chosen
     * volume. loadOrUpdateItem then builds or refreshes the item from the rest of the row.
     */
    private MediaItem getMediaItemByCursor(boolean isInternal, boolean isImage, Cursor cursor) {
        GalleryApp app = GalleryAppImpl.sGetGalleryContext();
        DataManager dataManager = app.getDataManager();

        Path path = (isImage ? LocalImage.getItemPath(isInternal) : LocalVideo.getItemPath(
                isInternal)).getChild(cursor.getString(0));
        return LocalAlbum.loadOrUpdateItem(path, cursor, dataManager, app, isImage, isInternal);
    }

    /**
     * Works on a copy, so the caller's list is left as it is. When hidden albums are not shown,
     * the album table is queried for these bucket ids and each id whose visibility column is 1 or
     * 3 is dropped. For example, buckets [a, b] with b at visibility 3 give [a]. When hidden
     * albums are shown, the copy comes back unchanged.
     */
    private ArrayList<Integer> filterHiddenSystemAlbum(ArrayList<Integer> bucketIds) {
        final ArrayList<Integer> noHiddenBucketIds = Lists.newArrayList();
        noHiddenBucketIds.addAll(bucketIds);
        if (!PreferenceHelper.isShowHidden()) {
            String albumBucketIds = GalleryUtils.concatAll(bucketIds, "," );
            String albumSelection = String.format(" %s IN ( %s ) ",
                    GalleryDBHelper.mAlbumColumns.get(1).mName, albumBucketIds);

            GalleryUtils.safeQuery("album", new String[]{
                    GalleryDBHelper.mAlbumColumns.get(1).mName,
                    GalleryDBHelper.mAlbumColumns.get(7).mName}, albumSelection,
                    null, null, new GalleryUtils.QueryHandler<Void>() {
                        @Override
                        public Void handle(Cursor cursor) {
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    int bucketId = cursor.getInt(0);
                                    int visibility = cursor.getInt(1);
                                    if (visibility == 1 || visibility == 3) {
                                        // Integer.valueOf makes remove match by value instead of
                                        // treating bucketId as an index.
                                        noHiddenBucketIds.remove(Integer.valueOf(bucketId));
                                    }
                                }
                            }
                            return null;
                        }
                    }
            );
        }

        return noHiddenBucketIds;
    }

    /**
     * Builds table 0 (internal) or table 1 (external), limited to that volume's camera and
     * screenshot buckets. It adds the table to the given list and registers it in mTables under
     * the same id.
     */
    private void addLocalTable(final boolean internal, ArrayList<MergeTableItem> tables) {
        //Local
        ArrayList<Integer> bucketIds = Lists.newArrayList();
        if (internal) {
            bucketIds.add(MediaSetUtils.getDataSdCardCameraBucketId());
            bucketIds.add(MediaSetUtils.getDataSdCardScreenshotsBucketId());
        } else {
            bucketIds.addAll(MediaSetUtils.getCameraBucketIds());
            bucketIds.addAll(MediaSetUtils.getScreenshotsBucketIds());
        }
        bucketIds = filterHiddenSystemAlbum(bucketIds);
        // If every system bucket is hidden, the table is still created but disabled.
        boolean isEnable = bucketIds.size() > 0;
        String localBucketIds = GalleryUtils.concatAll(bucketIds, ",");

        String[] mediaDBProjection = new String[] {
                "_id",
                "datetaken",
                "latitude",
                "longitude",
                "_display_name",
                "_size",
                "media_type" };
        // Locale.US keeps the clause independent of the device locale. The three ? placeholders
        // bind in order to the arguments below: media_type 1, media_type 3, then the minimum size
        // from preferences. Bucket ids are inlined, not bound.
        String mediaDBSelection = String.format(Locale.US, " (%s = ? OR %s = ?) AND %s %s > ? AND %s IN ( %s ) ",
                "media_type", "media_type", AlbumUtils.getFilterSelection(),
                "_size", "bucket_id",
                localBucketIds);
        String[] mediaDBSelectionArgs = new String[] {
                String.valueOf(1),
                String.valueOf(3),
                PreferenceHelper.sGetFilterMinSize()};
        String mediaDBSortOrder = "datetaken DESC ";
        // Both the image and video URIs of the same volume are watched, since the table mixes both
        // kinds.
        Uri[] urisForNotify = new Uri[2];
        if (internal) {
            urisForNotify[0] = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            urisForNotify[1] = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        } else {
            urisForNotify[0] = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            urisForNotify[1] = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        int tableID = internal?0:1;
        Uri uri = internal?GalleryDBHelper.BASE_URI_INTERNAL:GalleryDBHelper.BASE_URI_EXTERNAL;
        MergeTableItem mediaDB = new MergeTableItem(tableID, uri, urisForNotify,
                mediaDBProjection, mediaDBSelection,
                mediaDBSelectionArgs, mediaDBSortOrder, LocalImage.PROJECTION,
                LocalVideo.PROJECTION, mListener
                ) {
            @Override
            public MergeItemData getItem(Cursor cursor) {
                // Column indices follow mediaDBProjection. The last flag is true only for
                // media_type 1, so rows of type 3 count as not image.
                return new MergeItemData(tableId
                        , cursor.getString(0)   //ID
                        , cursor.getLong(1)     //dateTaken
                        , cursor.getFloat(2)    //latitude
                        , cursor.getFloat(3)    //longitude
                        , cursor.getString(4)   //display name
                        , cursor.getLong(5)     //size
                        , cursor.getInt(6) == 1   //MEDIA_TYPE_IMAGE
                );
            }

            @Override
            public MediaItem getMediaItem(Cursor cursor, boolean isImage) {
                // The captured internal flag chooses the volume for the item path.
                return getMediaItemByCursor(internal, isImage, cursor);
            }
        };
        mediaDB.setEnable(isEnable);
        tables.add(mediaDB);
        mTables.put(tableID, mediaDB);
    }

    /**
     * Tables 0 and 1 come from addLocalTable, and the cloud table is built here with id 2. The
     * returned list holds the same items that were put into mTables.
     */
    private ArrayList<MergeTableItem> initTables() {
        ArrayList<MergeTableItem> tables = Lists.newArrayList();
        addLocalTable(true, tables);
        addLocalTable(false, tables);

        //Cloud
        String[] cloudProject = new String[] {
                "_id",
                "mixedDateTime",
                "exifGPSLatitude",
                "exifGPSLongitude",
                "fileName",
                "size",
                "serverType",
                "exifGPSLatitudeRef",
                "exifGPSLongitudeRef" };
        // selectionArgs is null for this table, so the clause is used exactly as generated.
        String cloudSelection = CloudAllItemsMediaSetSqlSentenceGetter.generateWhereClauseAll();
        String cloudSortOrder = "mixedDateTime DESC ";
        // Change tracking watches OWNER_SUB_UBIFOCUS_URI rather than the query URI, and images and
        // videos share CloudMediaItem.PROJECTION.
        MergeTableItem cloud = new MergeTableItem(2, GalleryCloudUtils.CLOUD_URI, new Uri[]{GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI},
                cloudProject, cloudSelection,
                null, cloudSortOrder,
                CloudMediaItem.PROJECTION, CloudMediaItem.PROJECTION, mListener
        ) {
            @Override
            public MergeItemData getItem(Cursor cursor) {
                // If the date column cannot be read as a long, the stack trace is printed and the
                // row is still returned with date 0.
                long dateTakenInMs = 0;
                try {
                    dateTakenInMs = cursor.getLong(1);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Coordinates are passed as strings, each followed by its reference column (7 for
                // latitude, 8 for longitude). The last flag is true only for serverType 1.
                return new MergeItemData(tableId
                        , cursor.getString(0)   //ID
                        , dateTakenInMs     //mixedDateTime
                        , cursor.getString(2)    //latitude
                        , cursor.getString(7)
                        , cursor.getString(3)    //longitude
                        , cursor.getString(8)
                        , cursor.getString(4)   //file name
                        , cursor.getLong(5)     //size
                        , cursor.getInt(6) == 1   //serverType
                );
            }

            @Override
            public MediaItem getMediaItem(Cursor cursor, boolean isImage) {
                // Loads from this table's own query URI using the current row.
                return LoadCloudMediaItem.loadOrUpdate(uriForQuery, cursor);
            }

            @Override
            public boolean isDirty() {
                // While the owner sync runs, this reports clean and also clears each notifier.
                // Changes seen in that window therefore never trigger a later requery.
                return shouldIgnoreDirtyForCloud() ? false : super.isDirty();
            }

            // While owner items are being synced from the server, pending changes are dropped.
            private boolean shouldIgnoreDirtyForCloud() {
                boolean ignored = false;
                if (SyncInProgress.sSyncOwnerFromServerProgressing) {
                    for (ChangeNotifier notifier : notifiers) {
                        notifier.clearDirty();
                    }
                    return true;
                }
                return ignored;
            }
        };
        tables.add(cloud);
        mTables.put(2, cloud);
        return tables;
    }

    /**
     * Drops all items and builds new ones, which re-reads hidden-album preferences, bucket lists
     * and the filter size and creates fresh notifiers. The previous item objects are no longer in
     * mTables.
     */
    synchronized public void recreateTables() {
        mTables.clear();
        initTables();
    }
}
