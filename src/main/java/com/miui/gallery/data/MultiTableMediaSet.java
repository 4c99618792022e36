/*
 * Builds one merged, sorted list of media from three sources: an internal and an external local
 * media table, both limited to camera buckets, and a cloud table. Each TableItem holds one
 * source's query, its row-to-HomeItemData conversion and a ChangeNotifier on its URI. reload
 * rebuilds the whole list on the first call or whenever any notifier is dirty. loadItems queries
 * every table, collapses items that share file name and size, and sorts the result. getMediaItem
 * then turns a slice of that list into MediaItems by re-querying each row by _id from its source
 * table.
 */
package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.CloudAllItemsMediaSetSqlSentenceGetter;
import com.miui.gallery.cloud.CloudMediaItem;
import com.miui.gallery.cloud.GalleryCloudUtils;
import com.miui.gallery.cloud.LoadCloudMediaItem;
import com.miui.gallery.common.Log;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.AlbumUtils;
import com.miui.gallery.util.GalleryDBHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MultiTableMediaSet extends MediaSet {

    /**
     * Replaced wholesale by loadItems; positions in this list are what getMediaItem's start and
     * count refer to.
     */
    protected ArrayList<HomeItemData> mItems = Lists.newArrayList();
    /**
     * Set by reload on each rebuild and returned from it.
     */
    protected long mDataVersion;
    /**
     * Keyed by table id 0, 1 and 2 as filled in initTables; HomeItemData.tableId selects the entry
     * used to re-query a row.
     */
    private HashMap<Integer, TableItem> mTables = Maps.newHashMap();
    /**
     * False until the first reload, which forces the first load even when no notifier is dirty.
     */
    private boolean mIsReloaded;

    /**
     * Parses EXIF date strings in the colon-separated year:month:day hour:minute:second form,
     * which the static block makes read as UTC.
     */
    static private SimpleDateFormat sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    static {
        sFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Eight hours in milliseconds (28,800,000). It is added to every local datetaken value before
     * that value goes into HomeItemData, while cloud dates get no such offset.
     */
    public static long UTC_TIME_ADDED = TimeUnit.HOURS.toMillis(8);
    /**
     * Builds the three table descriptors and their notifiers immediately; newInstance additionally
     * runs postConstruct afterwards.
     */
    protected MultiTableMediaSet(Path path) {
        super(path, -1L);
        initTables();
    }

    /**
     * Use this factory rather than the constructor so that postConstruct runs on the fully built
     * object.
     */
    public static MultiTableMediaSet newInstance(Path path) {
        MultiTableMediaSet albumSet = new MultiTableMediaSet(path);
        albumSet.postConstruct();
        return albumSet;
    }

    @Override
    public String getDisplayName() {
        return "MergeAlbum";
    }

    /**
     * Rebuilds all items on the very first call or when any table's notifier reports dirty; a
     * single dirty table still reloads every table. Otherwise the stored version is returned
     * unchanged.
     */
    @Override
    public long reload() {
        boolean isDirty = false;
        for (MultiTableMediaSet.TableItem tableItem : mTables.values()) {
            if (tableItem.notifier.isDirty()) {
                isDirty = true;
                break;
            }
        }
        if (isDirty || !mIsReloaded) {
            // 目前只能重新load所有的item数据
            loadItems();
            mDataVersion = nextVersionNumber();
            mIsReloaded = true;
        }
        return mDataVersion;
    }

    @Override
    public String getAlbumKey() {
        return mPath.toString();
    }

    /**
     * The range is clamped to the list: with 250 items, start 240 and count 20 give the slice 240
     * to 250, which is 10 items, and a start past the end gives an empty slice. Each item costs
     * one query by _id on its source table, and rows that are gone or fail to convert are skipped,
     * so the result can be shorter than the slice.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(final int start, final int count) {
        long currentTime = System.currentTimeMillis();
        Log.timelinePref("MultiTableMediaSet", "get media item start.");
        List<HomeItemData> data = mItems.subList(Math.min(start, mItems.size()),
                Math.min(start + count, mItems.size()));
        Log.timelinePref("MultiTableMediaSet", "get media item sub end.");
        ArrayList<MediaItem> list = Lists.newArrayList();
        for (final HomeItemData item : data) {
            final MediaItem mediaItem = GalleryUtils.safeQuery(mTables.get(item.tableId).uri,
                    mTables.get(item.tableId).mediaItemProjection,
                    "_id = " + item.id,
                    null, null, new GalleryUtils.QueryHandler<MediaItem>() {
                @Override
                public MediaItem handle(Cursor cursor) {
                    // An empty cursor means the row no longer matches its _id, for example because
                    // it was removed after loadItems ran.
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    MediaItem targetItem = null;
                    switch (item.tableId) {
                        // Table 0 is the internal local table and table 1 the external one; both
                        // go through the local loader with the matching isInternal flag.
                        case 0:
                            boolean isInternal = true;
                            targetItem = getMediaItemByCursor(isInternal, item, cursor);
                            break;
                        case 1:
                            isInternal = false;
                            targetItem = getMediaItemByCursor(isInternal, item, cursor);
                            break;
                        // Table 2 is the cloud table, whose rows become items through the cloud
                        // loader.
                        case 2:
                            Uri cloudUri = GalleryCloudUtils.CLOUD_URI;
                            targetItem = LoadCloudMediaItem.loadOrUpdate(cloudUri, cursor);
                            break;
                        default:
                            break;
                    }
                    return targetItem;
                }
            });
            if (mediaItem != null) {
                list.add(mediaItem);
            }

        }
        Log.timelinePref("MultiTableMediaSet", "get media item end, count:" + count + ", cost:" + (System.currentTimeMillis() - currentTime));
        return list;
    }

    /**
     * 根据localDB的数据生成MediaItem
     *
     * @param isInternal 是否为内部表，用来区分local内外部
     * @param item       local相关的item
     * @param cursor     cursor对象，用来取出相关信息
     * @return 返回MediaItem对象
     */
    private MediaItem getMediaItemByCursor(boolean isInternal, HomeItemData item, Cursor cursor) {
        // The path is the image or video item path for the chosen storage with the row id as its
        // child, so the same row always maps to the same path.
        GalleryApp app = GalleryAppImpl.sGetGalleryContext();
        DataManager dataManager = app.getDataManager();
        final Path path = (item.isImage ? LocalImage.getItemPath(isInternal)
                : LocalVideo.getItemPath(isInternal)).getChild(item.id);
        return LocalAlbum.loadOrUpdateItem(path, cursor, dataManager, app, item.isImage, isInternal);
    }

    @Override
    public int getMediaItemCount() {
        return mItems.size();
    }

    private ArrayList<MultiTableMediaSet.TableItem> initTables() {
        ArrayList<MultiTableMediaSet.TableItem> tables = Lists.newArrayList();
        // media相关
        String[] mediaDBProjection = new String[]{
                "_id",
                "datetaken",
                "latitude",
                "longitude",
                "_display_name",
                "_size",
                "media_type"
        };
        // Camera bucket ids are joined with commas and written directly into the IN list, so only
        // media from camera buckets is selected.
        String cameraIds = GalleryUtils.concatAll(MediaSetUtils.getCameraBucketIds(), ",");
        // Keeps rows whose media_type is 1 or 3 and whose size exceeds the configured minimum,
        // with the filter selection text inserted as is just before the size comparison. The three
        // placeholders line up in order with the three arguments below.
        String mediaDBSelection = String.format(" (%s = ? OR %s = ?) AND %s %s > ? AND %s in ( %s )", "media_type",
                "media_type", AlbumUtils.getFilterSelection(), "_size", "bucket_id", cameraIds);
        String[] mediaDBSelectionArgs = new String[]{
                String.valueOf(1),
                String.valueOf(3),
                PreferenceHelper.sGetFilterMinSize()
        };
        String mediaDBSortOrder = "datetaken DESC ";
        // Column order is 0 _id, 1 datetaken, 2 latitude, 3 longitude, 4 _display_name, 5 _size, 6
        // media_type. The final HomeItemData argument is true only for rows whose media_type is 1,
        // and LocalImage.PROJECTION is the projection used later to re-query full rows.
        TableItem localInternalMediaDBTableItem = new TableItem(0, GalleryDBHelper.BASE_URI_INTERNAL, mediaDBProjection, mediaDBSelection, mediaDBSelectionArgs, mediaDBSortOrder, LocalImage.PROJECTION, this) {
            @Override
            public HomeItemData getItem(Cursor cursor) {
                return new HomeItemData(tableId, cursor.getString(0), cursor.getLong(1) + UTC_TIME_ADDED, cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6) == 1);
            }
        };
        // Identical to the internal table except for table id 1 and the external URI.
        TableItem localExternalMediaDBTableItem = new TableItem(1, GalleryDBHelper.BASE_URI_EXTERNAL, mediaDBProjection, mediaDBSelection, mediaDBSelectionArgs, mediaDBSortOrder, LocalImage.PROJECTION, this) {
            @Override
            public HomeItemData getItem(Cursor cursor) {
                return new HomeItemData(tableId, cursor.getString(0), cursor.getLong(1) + UTC_TIME_ADDED, cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6) == 1);
            }
        };
        // cloud相关
        Uri cloudUri = GalleryCloudUtils.CLOUD_URI;
        String[] cloudProject = new String[]{
                "_id",
                "exifDateTime",
                "exifGPSLatitude",
                "exifGPSLongitude",
                "fileName",
                "size",
                "serverType",
                "dateModified"
        };
        // The GROUP BY on fileName and size is appended to the where clause, so cloud rows that
        // share both values collapse into one before any merging across tables.
        String cloudSelection = String.format(CloudAllItemsMediaSetSqlSentenceGetter.generateWhereClauseAll()+" GROUP BY %s , %s ", "fileName", "size");
        String cloudSortOrder = "exifDateTime DESC ";
        // This projection adds dateModified at index 7, used only as the date fallback; serverType
        // at index 6 equal to 1 sets the final flag.
        TableItem mediaItem = new TableItem(2, cloudUri, cloudProject, cloudSelection, null, cloudSortOrder, CloudMediaItem.PROJECTION, this) {
            @Override
            public HomeItemData getItem(Cursor cursor) {
                long dateTakenInMs = 0L;
                String exifDateTime = cursor.getString(1);
                if (!TextUtils.isEmpty(exifDateTime)) {
                    // Parsing with a ParsePosition returns null for a malformed string instead of
                    // throwing; if IllegalArgumentException is thrown anyway, it is swallowed and
                    // the date stays 0.
                    ParsePosition pos = new ParsePosition(0);
                    try {
                        Date datetime = sFormatter.parse(exifDateTime, pos);
                        if (datetime != null) {
                            dateTakenInMs = datetime.getTime();
                        }
                    } catch (IllegalArgumentException e) {
                    }
                }
                // Fall back to the modification time when no EXIF date can be parsed
                if (dateTakenInMs <= 0L) {
                    // A parsed date at or before the epoch also takes this path.
                    dateTakenInMs = cursor.getLong(7);
                }
                return new HomeItemData(tableId, cursor.getString(0), dateTakenInMs, cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getInt(6) == 1);
            }
        };

        tables.add(localInternalMediaDBTableItem);
        tables.add(localExternalMediaDBTableItem);
        tables.add(mediaItem);

        mTables.put(0, localInternalMediaDBTableItem);
        mTables.put(1, localExternalMediaDBTableItem);
        mTables.put(2, mediaItem);
        return tables;
    }

    private static int LOAD_BATCH_COUNT = 100;

    /**
     * Runs synchronously over every table. mItems is replaced only after all queries and the sort
     * have finished, so readers see either the old list or the complete new one.
     */
    public void loadItems() {
        HashMap<String, HomeItemData> homeItemDataMap = Maps.newHashMap();
        long start = System.currentTimeMillis();
        Log.timelinePref("MultiTableMediaSet", "loadItems start, query start.");
        for (MultiTableMediaSet.TableItem tableItem : mTables.values()) {
            GalleryUtils.safeQuery(tableItem.uri, tableItem.projection, tableItem.selection, tableItem.selectionArgs, tableItem.sortOrder, new GalleryUtils.QueryHandler<ArrayList<HomeItemData>>() {
                @Override
                public ArrayList<HomeItemData> handle(Cursor cursor) {
                    ArrayList<HomeItemData> homeItemDataList = null;
                    if (cursor != null) {
                        homeItemDataList = Lists.newArrayList();
                        while (cursor.moveToNext()) {
                            HomeItemData item = tableItem.getItem(cursor);
                            // Items with the same file name and size are merged across tables
                            String key = item.fileName + item.size;
                            // A later table overwrites an earlier one that has the same key, so
                            // the surviving source depends on the iteration order of mTables. Name
                            // IMG_1.jpg with size 2048 gives the key IMG_1.jpg2048.
                            homeItemDataMap.put(key, item);
                        }
                    }
                    return homeItemDataList;
                }
            });
        }
        Log.timelinePref("MultiTableMediaSet", "loadItems, query end.");
        Log.timelinePref("MultiTableMediaSet", "loadItems, sort start.");
        ArrayList<HomeItemData> homeItemDataList = Lists.newArrayList();
        homeItemDataList.addAll(homeItemDataMap.values());
        // Sorted by HomeItemData's natural ordering; the indexes of this sorted list are what
        // getMediaItem slices.
        Collections.sort(homeItemDataList);
        long end = System.currentTimeMillis();
        Log.timelinePref("MultiTableMediaSet", "loadItems: " + homeItemDataList.size() + ", sort end. total cost:" + (end - start));
        mItems = homeItemDataList;
    }

    /**
     * An inner, non-static class, so each instance holds its outer set, and that set is the
     * listener registered with the notifier.
     */
    abstract class TableItem {

        int tableId;
        Uri uri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;
        String[] mediaItemProjection;
        /**
         * Watches this table's URI; reload polls isDirty on the notifier of every table.
         */
        ChangeNotifier notifier;

        public TableItem(int tableId, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String[] mediaItemProjection, ChangeNotifier.Listener listener) {
            this.tableId = tableId;
            this.uri = uri;
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.mediaItemProjection = mediaItemProjection;
            this.notifier = new ChangeNotifier(listener,uri,GalleryAppImpl.sGetGalleryContext());
        }

        /**
         * Converts the current cursor row, read by column index in projection order, into a
         * HomeItemData; each anonymous subclass in initTables supplies its own mapping.
         */
        public abstract HomeItemData getItem(Cursor cursor);
    }
}
