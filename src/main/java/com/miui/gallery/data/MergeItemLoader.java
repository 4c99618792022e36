/*
 * Merges rows from several content-provider tables into one sorted list. Rows that share a key
 * built from compare name and size collapse into a single entry, which collects the later rows
 * through addItem. startLoad queues a reload on a one-thread executor. reload checks whether the
 * table set changed or any table is dirty, and then loadItems queries the enabled tables into a
 * temporary map. updateItems sorts that map, publishes it under a new data version and notifies
 * listeners, and TimeLineItemLoader gets each result too. Readers then turn slices of the sorted
 * list back into MediaItems through batched id queries per table and media type.
 */
package com.miui.gallery.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.google.android.collect.Maps;
import com.google.android.collect.Sets;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.MergeTable.MergeTableItem;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MergeItemLoader implements ItemLoaderInterface {
    /**
     * Lazily created by getInstance; handleAlbumHiddenEvent checks it for null, so events before
     * the first use do nothing.
     */
    private static MergeItemLoader sMergeItemLoader;

    // the sorted items to show
    private ArrayList<MergeItemData> mItems = Lists.newArrayList();
    // rows with the same key are merged into one entry here while loading
    private HashMap<String, MergeItemData> mTempItemMap = Maps.newHashMap();
    // the final result of allItems data after reload.
    private HashMap<String, MergeItemData> mItemMap = Maps.newHashMap();

    /**
     * Table snapshot from MergeTable, null until the first isTablesChanged call; getMediaItem
     * treats an item's tableId as its position in this list.
     */
    private ArrayList<MergeTableItem> mTables;
    private ExecutorService mExecutorService;

    private Set<ContentListener> mContentListeners;

    /**
     * Set by updateItems from MediaObject.nextVersionNumber each time a new list is published;
     * startLoad returns the current value, not the one its queued reload will produce.
     */
    private long mDataVersion;
    /**
     * Reloads queued or running; startLoad caps it at two, and onReloadEnd decrements it when a
     * reload finishes.
     */
    private int mReloadingCount;
    private MergeTable mMergeTable;
    /**
     * Set by handleAlbumHiddenEvent and consumed on the loader thread by handleMergeTableChanged,
     * which then rebuilds the tables.
     */
    private boolean mMergeTableChanged;
    /**
     * True until the first loadItems finishes its paged pass; it also makes reload load even when
     * no table is dirty.
     */
    private boolean mIsFirstReload = true;

    /**
     * Stored by setLocationDecodedItems; a call carrying an older version than
     * mLocationDecodedItemVersion is ignored, while an equal version replaces the list.
     */
    private List<MergeItemData> mLocationDecodedItems = Lists.newArrayList();
    private long mLocationDecodedItemVersion;

    // tables whose paged query returned no cursor during the current first reload
    private Set<MergeTableItem> mFailedPagingTables = Sets.newHashSet();

    public static MergeItemLoader getInstance() {
        if (sMergeItemLoader == null) {
            sMergeItemLoader = new MergeItemLoader();
        }

        return sMergeItemLoader;
    }

    private MergeItemLoader() {
        mTables = null;
        mContentListeners = Sets.newHashSet();
        mReloadingCount = 0;
        mMergeTableChanged = false;

        mMergeTable = new MergeTable(this);

        // just use only one thread to do the load items
        mExecutorService = Executors.newFixedThreadPool(1);
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    @Override
    public synchronized void addContentLoadListener(ContentListener listener) {
        mContentListeners.add(listener);
    }

    @Override
    public synchronized void removeContentLoadListener(ContentListener listener) {
        mContentListeners.remove(listener);
    }

    @Override
    public synchronized long startLoad() {
        // One reload is running and one is still waiting on the single thread; the waiting one
        // will see any later change, so this request is dropped.
        if (mReloadingCount >= 2) {
            return mDataVersion;
        }

        mReloadingCount++;
        mExecutorService.submit(new MergeItemLoadThread());

        return mDataVersion;
    }

    /**
     * The executor calls run on its own worker thread, so this object is only used as a task and
     * never started as a thread.
     */
    class MergeItemLoadThread extends Thread {
        @Override
        public void run() {
            reload();
        }
    }

    private synchronized void onReloadEnd() {
        mReloadingCount--;
    }

    private void reload() {
        boolean shouldLoadIttems = false;
        // Must run before the dirty loop because on the first call it assigns mTables from null.
        boolean isTableChanged = isTablesChanged();
        for (MergeTableItem table : mTables) {
            if (table.isDirty()) {
                shouldLoadIttems = true;
                break;
            }
        }

        if (shouldLoadIttems || isTableChanged || mIsFirstReload) {
            loadItems();
        }

        onReloadEnd();
    }

    /**
     * Applies any pending rebuild, then compares the fresh list with mTables by size, by identity
     * of each element and by each table's changed flag. On any difference it adopts the new list
     * and clears MergeTable's changed flags. For example, a rebuild that yields new table objects
     * of the same count still returns true through the identity check.
     */
    private boolean isTablesChanged() {
        handleMergeTableChanged();

        ArrayList<MergeTableItem> newTables = mMergeTable.getTables();
        if (mTables == null || newTables.size() != mTables.size()) {
            mTables = newTables;
            mMergeTable.clearChangedFlag();
            return true;
        }

        for (int i = 0; i < newTables.size(); i ++) {
            if (newTables.get(i) != mTables.get(i) || newTables.get(i).isChanged()) {
                mTables = newTables;
                mMergeTable.clearChangedFlag();
                return true;
            }
        }

        return false;
    }

    @Override
    public synchronized ArrayList<MergeItemData> getCloneItems() {
        // Shallow copy: callers get their own list but share the MergeItemData objects.
        return (ArrayList<MergeItemData>) mItems.clone();
    }

    public synchronized List<MergeItemData> getCloneItems(int startIndex, int count) {
        ArrayList<MergeItemData> items = getCloneItems();

        // Clamps the range to the list; with size 10, startIndex 8 and count 5 this gives indices
        // 8 to 9, and startIndex 12 gives an empty list. The view sits on a fresh copy, so later
        // reloads don't change it.
        int start = Math.min(startIndex, items.size());
        int end = Math.min(start + count, items.size());
        return items.subList(start, end);
    }

    @Override
    public synchronized int size() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Counts the location-decoded items whose location equals the argument; location must not be
     * null because equals is called on it.
     */
    public synchronized int size(String location) {
        int result = 0;
        if (mLocationDecodedItems != null) {
            for (MergeItemData item : mLocationDecodedItems) {
                if (location.equals(item.location)) {
                    result ++;
                }
            }
        }

        return result;
    }

    /**
     * Publishes mTempItemMap by sorting its values in MergeItemData's natural order into a new
     * list. It keeps a copy of the map as mItemMap for key lookups, swaps the list in, takes a new
     * version and notifies listeners.
     */
    private synchronized void updateItems() {
        long t1 = System.currentTimeMillis();
        ArrayList<MergeItemData> items = Lists.newArrayList();
        items.addAll(mTempItemMap.values());

        Log.timelinePref("MergeItemLoader", "updateItems, sort start.");
        Collections.sort(items);

        Log.timelinePref("MergeItemLoader", "updateItems: " + items.size() + ", sort end. total cost:" + (System.currentTimeMillis() - t1));
        // Shallow copy, so clearing the temp map afterwards leaves mItemMap intact.
        mItemMap = (HashMap<String, MergeItemData>) mTempItemMap.clone();

        // During the first paged pass the temp map must keep accumulating across batches, since
        // loadItems clears it only once, at the start.
        if (!mIsFirstReload) {
            clearTempItemMap();
        }

        mItems = items;
        mDataVersion = MediaObject.nextVersionNumber();

        notifyContentChanged();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        Log.timelinePref("MergeItemLoader", "get media item sub start.");

        List<MergeItemData> mergeItems = getCloneItems(start, count);
        return getMediaItem(mergeItems);
    }

    /**
     * Puts the ids of the requested items into one comma-separated list per table and media type,
     * and runs one IN query per non-empty list. It then rebuilds the result in the order of
     * mergeItems, dropping items the provider no longer returns. For example, a video from tableId
     * 1 goes to builders[3].
     */
    public ArrayList<MediaItem> getMediaItem(List<MergeItemData> mergeItems) {
        long t1 = System.currentTimeMillis();
        Log.timelinePref("MergeItemLoader", "get media item start.");

        HashMap<String, MediaItem> mediaItemMap = Maps.newHashMap();

        // two id lists per table: even index for images, odd index for videos
        StringBuilder[] builders = new StringBuilder[mTables.size() * 2];
        for (MergeItemData item : mergeItems) {
            if (TextUtils.isEmpty(item.id)) {
                continue;
            }

            // Images of table t use slot 2t and videos use slot 2t+1; a tableId beyond the current
            // table list is skipped.
            int index = item.tableId * 2 + (item.isImage ? 0 : 1);
            if (index >= mTables.size() * 2) {
                continue;
            }

            if (builders[index] == null) {
                builders[index] = new StringBuilder();
            } else {
                builders[index].append(",");
            }

            builders[index].append(item.id);
        }

        for (int i = 0; i < builders.length; i++) {
            if (builders[i] == null || builders[i].length() <= 0) {
                continue;
            }

            MergeTableItem table = mTables.get(i / 2);
            // Items from a disabled table are not queried and so are left out of the result.
            if (!table.isEnable()) {
                continue;
            }

            boolean isImage = (i % 2 == 0);
            HashMap<String, MediaItem> itemMap = getMediaItems(isImage, table, builders[i].toString());
            if (itemMap != null && !itemMap.isEmpty())
                mediaItemMap.putAll(itemMap);
        }

        ArrayList<MediaItem> mediaItems = Lists.newArrayList();
        // When no rows come back at all, an empty list is returned.
        if (!mediaItemMap.isEmpty()) {
            for (MergeItemData item : mergeItems) {
                // The lookup succeeds only when the first projected column of the table's query
                // holds the same id string as item.id.
                MediaItem mediaItem = mediaItemMap.get(getItemKey(item.tableId, item.id));
                if (mediaItem == null) {
                    // just continue the query items that are not in ContentProvider
                    continue;
                }

                mediaItems.add(mediaItem);
            }

            Log.timelinePref("MergeItemLoader", "get media item end, count:" + mediaItems.size() + ", cost:" + (System.currentTimeMillis() - t1));
        }

        return mediaItems;
    }

    /**
     * Returns null when the query yields no cursor; otherwise it maps tableId_id to the item built
     * by the table, and a repeated id overwrites the earlier one.
     */
    private static HashMap<String, MediaItem> getMediaItems(final boolean isImage, final MergeTableItem table, String ids) {
        return GalleryUtils.safeQuery(table.uriForQuery, isImage ? table.mediaItemImageProjection : table.mediaItemVideoProjection, GalleryUtils.getInSelectionString("_id", ids), null, null, new GalleryUtils.QueryHandler<HashMap<String, MediaItem>>() {
            @Override
            public HashMap<String, MediaItem> handle(Cursor cursor) {
                if (cursor == null) {
                    return null;
                }

                HashMap<String, MediaItem> itemMap = Maps.newHashMap();

                while (cursor.moveToNext()) {
                    MediaItem item = table.getMediaItem(cursor, isImage);
                    itemMap.put(getItemKey(table.tableId, cursor.getString(0)), item);
                }

                return itemMap;
            }
        });
    }

    /**
     * The table id keeps equal row ids from different tables apart, e.g. table 0 id 5 gives 0_5
     * and table 1 id 5 gives 1_5.
     */
    private static String getItemKey(int tableId, String id) {
        return tableId + "_" + id;
    }

    /**
     * Looks up the merged entry by the same name-and-size key used while loading, and returns
     * MediaItems for every row merged into it; returns null when the key is not in the last
     * published map.
     */
    public ArrayList<MediaItem> getAllMediaItems(MediaItem item) {
        String key = MergeItemData.getKey(item.getNameForCompare(), item.getSize());

        MergeItemData data = getMergeItemDataByKey(key);
        if (data == null) {
            Log.d("MergeItemLoader", "getAllMediaItems, itemData is null:" + key);
            return null;
        }

        ArrayList<MergeItemData> allItems;
        // addItem runs under this lock in putToTempItemMap, so the list is copied under the same
        // lock.
        synchronized (this) {
            allItems = new ArrayList<MergeItemData>(data.allItems);
        }
        return getMediaItem(allItems);
    }

    /**
     * Resolves each path to its MediaItem and gathers the merged rows of its entry. Paths without
     * an object or an entry are skipped, and two paths with the same key add the rows twice.
     */
    public ArrayList<MergeItemData> getAllMergeItems(ArrayList<Path> paths) {
        ArrayList<MergeItemData> result = Lists.newArrayList();

        for (Path path : paths) {
            MediaItem mediaItem = (MediaItem) GalleryAppImpl.sGetGalleryContext().getDataManager().getMediaObject(path);
            if (mediaItem == null) {
                continue;
            }

            String key = MergeItemData.getKey(mediaItem.getNameForCompare(), mediaItem.getSize());
            MergeItemData itemData = getMergeItemDataByKey(key);
            if (itemData != null) {
                synchronized (this) {
                    result.addAll(itemData.allItems);
                }
            }
        }

        return result;
    }

    public synchronized MergeItemData getMergeItemData(int index) {
        // Null for an index at or past the end of the list.
        return mItems != null && mItems.size() > index ? mItems.get(index) : null;
    }

    private synchronized MergeItemData getMergeItemDataByKey(String key) {
        return mItemMap.get(key);
    }

    /**
     * On the first reload every enabled table gets a paging provider, and batches are loaded until
     * no working table reports more rows. Each round that still has more to load is published so
     * the timeline can show partial results, and the final state is published after the loop.
     * Later reloads do one unpaged query per table.
     */
    private void loadItems() {
        clearTempItemMap();

        if (mIsFirstReload) {
            for (MergeTableItem item: mTables) {
                if (!item.isEnable()) {
                    continue;
                }

                item.initPagingProvider();
            }

            mFailedPagingTables.clear();
            boolean shouldContinue = true;
            while (shouldContinue) {
                internalLoad(true);

                shouldContinue = false;
                for (MergeTableItem item: mTables) {
                    // A table whose paged query returned no cursor never updates its provider, so
                    // it must be excluded here or the loop could repeat forever.
                    if (!item.isEnable() || mFailedPagingTables.contains(item)) {
                        continue;
                    }

                    if (item.pagingProvider.shouldContinue()) {
                        shouldContinue = true;
                        break;
                    }
                }

                if (!shouldContinue) {
                    break;
                }

                updateItems();
                // The timeline gets an unmodifiable snapshot together with the version it belongs
                // to.
                TimeLineItemLoader.getInstance().onItemsLoaded(Collections.unmodifiableList((ArrayList<MergeItemData>) mItems.clone()), mDataVersion);
            }

            mIsFirstReload = false;
        } else {
            internalLoad(false);
        }

        updateItems();
        TimeLineItemLoader.getInstance().onItemsLoaded(Collections.unmodifiableList((ArrayList<MergeItemData>) mItems.clone()), mDataVersion);
    }

    /**
     * Queries each enabled table once and adds every row through putToTempItemMap. In paged mode
     * only tables with more rows and no failure are queried, using the limit and offset from their
     * provider. The handler's return value is unused.
     */
    private void internalLoad(final boolean usePagingProvider) {
        long t1 = System.currentTimeMillis();
        Log.timelinePref("MergeItemLoader", "loadOneBatch start, query start.");

        for (final MergeTableItem item : mTables) {
            if (!item.isEnable()) {
                continue;
            }

            if (!usePagingProvider || (item.pagingProvider.shouldContinue() && !mFailedPagingTables.contains(item))) {
                Uri uri;
                if (usePagingProvider) {
                    uri = CloudUtils.getLimitUri(item.uriForQuery, item.pagingProvider.getQueryLimit(), item.pagingProvider.getOffset());
                } else {
                    uri = item.uriForQuery;
                }
                GalleryUtils.safeQuery(uri, item.projection, item.selection, item.selectionArgs, item.sortOrder, new GalleryUtils.QueryHandler<ArrayList<MergeItemData>>() {
                    @Override
                    public ArrayList<MergeItemData> handle(Cursor cursor) {
                        if (cursor == null) {
                            if (usePagingProvider) {
                                mFailedPagingTables.add(item);
                            }
                            return null;
                        }

                        while (cursor.moveToNext()) {
                            MergeItemData itemData = item.getItem(cursor);
                            putToTempItemMap(itemData);
                        }

                        if (usePagingProvider) {
                            // The provider decides from this batch whether more rows remain and
                            // where the next offset starts.
                            item.pagingProvider.updateShouldContinue(cursor);
                        }

                        return null;
                    }
                });
            }
        }

        Log.timelinePref("MergeItemLoader", "loadOneBatch, query end, cost:" + (System.currentTimeMillis() - t1));
    }

    /**
     * The first row seen with a key becomes the entry, and later rows with that key are added to
     * it, so the entry's own fields come from whichever table returned the key first.
     */
    private synchronized void putToTempItemMap(MergeItemData item) {
        if (item == null) {
            return;
        }

        String key = item.getKey();

        if (!mTempItemMap.containsKey(key)) {
            mTempItemMap.put(key, item);
        } else {
            MergeItemData existItem = mTempItemMap.get(key);
            if (existItem != null) {
                existItem.addItem(item);
            }
        }
    }

    private synchronized void clearTempItemMap() {
        mTempItemMap.clear();
    }

    @Override
    public synchronized void notifyContentChanged() {
        for (ContentListener listener : mContentListeners) {
            listener.onContentDirty();
        }
    }

    private synchronized void setMergeTableChanged() {
        mMergeTableChanged = true;
    }

    private synchronized void handleMergeTableChanged() {
        if (mMergeTableChanged) {
            mMergeTable.recreateTables();
            mMergeTableChanged = false;
        }
    }

    /**
     * Marks the tables for rebuild and notifies listeners when album is null or its bucket is a
     * camera or screenshot bucket. A non-numeric bucket id is ignored. The rebuild itself happens
     * on the next reload, through handleMergeTableChanged.
     */
    public static void handleAlbumHiddenEvent(DBAlbum album) {
        if (sMergeItemLoader == null) {
            return;
        }

        boolean needUpdate = true;
        if (album != null) {
            int bucketId = 0;
            try {
                bucketId = Integer.parseInt(album.getBucketId());
            } catch (NumberFormatException e) {
                return;
            }

            Set<Integer> bucketIds = new HashSet<Integer>();
            bucketIds.add(MediaSetUtils.getDataSdCardCameraBucketId());
            bucketIds.add(MediaSetUtils.getDataSdCardScreenshotsBucketId());

            bucketIds.addAll(MediaSetUtils.getCameraBucketIds());
            bucketIds.addAll(MediaSetUtils.getScreenshotsBucketIds());

            if (bucketIds.contains(bucketId)) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        }

        if (!needUpdate) {
            return;
        }

        MergeItemLoader.getInstance().setMergeTableChanged();
        MergeItemLoader.getInstance().notifyContentChanged();
    }

    public synchronized void setLocationDecodedItems(List<MergeItemData> items, long version) {
        if (mLocationDecodedItemVersion > version) {
            return;
        }

        mLocationDecodedItemVersion = version;
        // A null list is stored as an empty one, so size(location) never sees null.
        mLocationDecodedItems = items != null ? items : new ArrayList<MergeItemData>();
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public synchronized List<MergeItemData> getLocationDecodedItems() {
        return mLocationDecodedItems;
    }
}
