/*
 * Process-wide cache of up to three preview covers per album, fed by addCover and cacheCovers and
 * read through getAlbumCovers. Reads wait on a three-count latch that must be counted down by
 * initialCountDown before covers are served. On the main thread an empty list is returned
 * immediately if loading has not finished. Each read copies the cached covers, optionally refills
 * special albums from the album cache once, and then places the album's own designated cover first
 * via mergeCovers.
 */
package com.miui.gallery.provider.cache;

import android.os.Looper;

import com.miui.gallery.bus.GalleryForegroundEventHelper;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.provider.filter.Filter;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class AlbumCoversManager {
    /**
     * Virtual albums other than screenshots/recorders rank by dateModified, newest first. All
     * other albums rank by aliasSortTime, newest first.
     */
    public static final Comparator<BaseAlbumCover> COMPARATOR = (o1, o2) -> Album.isVirtualAlbum(o1.id)
            && !Album.isScreenshotsRecorders(o1.id) ?
            Long.compare(o2.dateModified, o1.dateModified) : Long.compare(o2.aliasSortTime, o1.aliasSortTime);
    public static final class SingletonHolder {
        public static final AlbumCoversManager INSTANCE = new AlbumCoversManager();
    }

    public static AlbumCoversManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final Map<Long, List<BaseAlbumCover>> coversMap;
    /**
     * Marks special albums whose covers were already filled from the album cache, so that refill
     * happens once per album id.
     */
    public final Map<Long, Boolean> specialCoverCached;
    public final ReentrantLock writeLock;
    /**
     * Starts at 3, and reads in getAlbumCovers block on it for up to two seconds.
     */
    public final CountDownLatch initialCountDown;

    public AlbumCoversManager() {
        coversMap = new ConcurrentHashMap<>(100);
        specialCoverCached = new ConcurrentHashMap<>(100);
        writeLock = new ReentrantLock();
        initialCountDown = new CountDownLatch(3);
    }

    /**
     * The load-finished event fires on the call that brings the count to zero. Because countDown
     * does nothing at zero, any later call posts the event again.
     */
    public void initialCountDown() {
        initialCountDown.countDown();
        if (initialCountDown.getCount() == 0) {
            GalleryForegroundEventHelper.postAlbumCoversLoadFinishChanged();
        }
    }

    /**
     * Inserts the cover, re-sorts with COMPARATOR, and drops the lowest-ranked entry when a fourth
     * is added, so each album keeps its top three.
     */
    public void addCover(BaseAlbumCover cover) {
        if (cover == null) {
            return;
        }
        long albumIdForCover = getMediaId(cover);
        List<BaseAlbumCover> covers = coversMap.get(albumIdForCover);
        try {
            writeLock.lock();
            if (covers == null) {
                covers = new ArrayList<>();
            }
            covers.add(cover);
            covers.sort(COMPARATOR);
            if (covers.size() > 3) {
                covers.remove(covers.size() - 1);
            }
        } finally {
            writeLock.unlock();
        }
        coversMap.put(albumIdForCover,covers);
    }

    /**
     * When coverId is an other-share media id, the key is cover.id converted by ShareMediaManager.
     * Otherwise cover.id is used as is.
     */
    public final long getMediaId(BaseAlbumCover cover) {
        return ShareMediaManager.isOtherShareMediaId(cover.coverId) ? ShareMediaManager.convertToMediaId(cover.id) : cover.id;
    }

    /**
     * Replaces the album's list with the caller's list object as given, without sorting or
     * trimming.
     */
    public void cacheCovers(long albumId, List<BaseAlbumCover> covers) {
        coversMap.put(albumId, covers);
    }

    public final boolean isSpecialAlbum(long albumId) {
        return Album.isFavoritesAlbum(albumId)
                || Album.isScreenshotsRecorders(albumId)
                || Album.isVideoAlbum(albumId)
                || Album.isShareAlbum(albumId);
    }

    /**
     * The returned list is a new ArrayList, so the reordering done by mergeCovers does not change
     * the cached list.
     */
    public List<BaseAlbumCover> getAlbumCovers(long albumId) {
        if (shouldReturnEmptyList()) {
            DefaultLogger.e("AlbumCoversManager", "AlbumCoversManager is no initial no finished");
            return new ArrayList<>();
        }
        try {
            // Both a timeout and an interrupt fall through to the timeout log and an empty list.
            if (initialCountDown.await(2, TimeUnit.SECONDS)) {
                AlbumCacheItem albumItem = queryAlbumInfo(albumId);
                final List<BaseAlbumCover> covers = new ArrayList<>();
                // Only the first request for a special album with known info fills covers from the
                // album cache. Later requests read coversMap like any other album.
                if (isSpecialAlbum(albumId) && !specialCoverCached.getOrDefault(albumId, false) && albumItem != null) {
                    covers.addAll(albumItem.fillCoverAndPhotoCount());
                    specialCoverCached.put(albumId, true);
                } else {
                    covers.addAll(coversMap.getOrDefault(albumId, new ArrayList<>()));
                }
                if (albumItem != null) {
                    mergeCovers(albumItem, covers);
                }
                return covers;
            }
        } catch (InterruptedException e) {
            DefaultLogger.e("AlbumCoversManager", "AlbumCoversManager initial interrupted");
        }
        DefaultLogger.e("AlbumCoversManager", "AlbumCoversManager await initial timeout");
        return new ArrayList<>();
    }

    /**
     * Filters the album cache on field 0 equal to albumId and takes the first match. It returns
     * null when nothing matches or when that album has no cover id, which makes getAlbumCovers
     * skip the merge.
     */
    public final AlbumCacheItem queryAlbumInfo(long albumId) {
        List<AlbumCacheItem> albumCacheItems = AlbumCacheManager.getInstance()
                .internalQueryByFilter(AlbumCacheManager.getInstance().getQueryFactory()
                        .getFilter(0, Filter.Comparator.EQUALS, String.valueOf(albumId)));
        if (!BaseMiscUtil.isValid(albumCacheItems)) {
            return null;
        }
        AlbumCacheItem albumItem = albumCacheItems.get(0);
        if (albumItem.getCoverId() == null) {
            return null;
        }
        return albumItem;
    }

    /**
     * Finds the first cover matching the album's cover id or cover path and moves it to index 0.
     * If none matches, it inserts a synthetic cover built from the album entry at the front, so
     * the list can exceed three entries.
     */
    public final void mergeCovers(AlbumCacheItem albumCacheItem, List<BaseAlbumCover> covers) {
        int cover = -1;
        for (int index = 0; index < covers.size(); index++) {
            BaseAlbumCover e = covers.get(index);
            if (e != null && (albumCacheItem.getCoverId() == e.coverId || Objects.equals(albumCacheItem.getCoverPath(), e.coverPath))) {
                cover = index;
                break;
            }
        }
        if (cover != -1) {
            if (cover < covers.size()) {
                //move cover to the first.
                covers.add(0, covers.remove(cover));
            }
        } else {
            BaseAlbumCover temp = new BaseAlbumCover();
            temp.coverPath = albumCacheItem.getCoverPath();
            temp.coverUri = Album.getCoverUri(albumCacheItem.getCoverId());
            temp.coverId = albumCacheItem.getCoverId();
            temp.id = albumCacheItem.getId();
            covers.add(0, temp);
        }
    }

    /**
     * Returns null when the item or its album id is missing. The cover's id field holds the album
     * id, and coverId holds the media id.
     */
    public static BaseAlbumCover convert(MediaCacheItem watcherItem) {
        BaseAlbumCover result = new BaseAlbumCover();
        if (watcherItem == null || watcherItem.getAlbumId() == null) {
            return null;
        }
        result.id = watcherItem.getAlbumId();
        result.coverId = watcherItem.getId();
        result.coverPath = watcherItem.getAliasClearThumbnail();
        result.coverSha1 = watcherItem.getSha1();
        result.coverSize = watcherItem.getSize();
        result.dateModified = watcherItem.getDateModified();
        result.aliasSortTime = watcherItem.getAliasSortTime();
        result.coverUri = Album.getCoverUri(watcherItem.getSyncState(), watcherItem.getId());
        return result;
    }

    /**
     * True only on the main thread while the latch is still above zero and the media index key is
     * not yet loaded, so the UI never blocks on the latch.
     */
    public final boolean shouldReturnEmptyList() {
        return Looper.getMainLooper() == Looper.myLooper() && initialCountDown.getCount() != 0 && !MediaManager.getInstance().isQueryIndexLoadkey;
    }
}
