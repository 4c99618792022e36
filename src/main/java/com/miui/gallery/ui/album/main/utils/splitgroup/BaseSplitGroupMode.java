/*
 * Shared base for split-group modes: a static helper turns a list into a map from key to items
 * with RxJava, and instance methods reorder album lists in place and write new sort positions to
 * the album store. hookUserAlbumSort is the entry point. It runs a one-time migration of legacy
 * sort positions, re-sorts the list with the caller's comparator, then calls resortRestoredAlbum
 * and resortCardLicenseAlbum in that order. Each step that persists a change also updates the
 * in-memory Album, so the list keeps matching what was written.
 */
package com.miui.gallery.ui.album.main.utils.splitgroup;

import android.content.ContentValues;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.util.AlbumSortHelper;
import com.miui.gallery.util.BuildUtil;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.logger.DefaultLogger;

import io.reactivex.Flowable;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseSplitGroupMode implements ISplitGroupMode {
    /**
     * Emits a single map, built by the collection supplier, from each key to the items with that
     * key, in their list order. Each GroupedFlowable is subscribed inside the collector so its
     * items are added as they arrive, and an error from a group is only logged. An empty list
     * yields the supplied map unchanged.
     */
    public static <T> Flowable<HashMap<String, List<T>>> groupAlbumBy(List<T> list, Callable<HashMap<String, List<T>>> collection,
                                                                      Function<T, String> keyExtractor) {
        return Flowable.fromIterable(list).groupBy(keyExtractor).collect(collection,
                new BiConsumer<HashMap<String, List<T>>, GroupedFlowable<String, T>>() {
                    @Override
                    public void accept(HashMap<String, List<T>> integerItemHashMap, GroupedFlowable<String, T> integerItemGroupedFlowable) throws Exception {
                        integerItemGroupedFlowable.subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T integerItem) throws Exception {
                                String key = integerItemGroupedFlowable.getKey();
                                // The first item for a key creates its list; later items with the
                                // same key append to it.
                                if (integerItemHashMap.containsKey(key)) {
                                    integerItemHashMap.get(key).add(integerItem);
                                } else {
                                    ArrayList<T> integerItems = new ArrayList<>();
                                    integerItems.add(integerItem);
                                    integerItemHashMap.put(key, integerItems);
                                }
                            }
                        }, throwable -> DefaultLogger.e("BaseSplitGroupMode", throwable));
                    }
                }).toFlowable();
    }

    public static Album getAlbumSource(BaseViewBean data) {
        return AlbumSplitGroupHelper.getAlbumSource(data);
    }

    /**
     * Packs a position and a category into the sort-info string stored on albums; resortAlbums
     * calls it with the category group_user.
     */
    public static String packSortInfo(double sortPosition, String category) {
        return AlbumSplitGroupHelper.packSortInfo(sortPosition, category);
    }

    /**
     * Sorts items in place with comparator, after a one-time migration gated by a preference. Once
     * the preference is set, it only sorts and then runs the restored-album and card-license
     * resorts. The list must be mutable because items are removed and re-added.
     */
    public <T extends Album> void hookUserAlbumSort(List<T> items, Comparator<Album> comparator) {
        List<T> userAlbumSortItems = new ArrayList<>();
        boolean isSystemAlbumResort = GalleryPreferences.Album.getAlbumSystemAlbumResort();
        // One-time migration of system albums and user albums that still carry legacy sort positions
        if (!isSystemAlbumResort) {
            DefaultLogger.d("BaseSplitGroupMode", "hookUserAlbumSort system album resort");
            // The flag is stored before any album is touched, so this block runs at most once per
            // stored preference value even if a later step fails.
            GalleryPreferences.Album.setAlbumSystemAlbumResort(true);
            // Each matching album is taken out of items and collected. The five type checks
            // rewrite sort info only for that album type holding that exact value: a camera album
            // with 999 becomes 996, and a screenshots album with 996 becomes 999.
            items.removeIf(item -> {
                if (item.isAllPhotosAlbum() && String.valueOf(1001L).equals(item.getAlbumSortInfo())) {
                    item.setSortInfo(String.valueOf(1001));
                    userAlbumSortItems.add(item);
                    return true;
                }
                if (item.isCameraAlbum() && String.valueOf(999L).equals(item.getAlbumSortInfo())) {
                    item.setSortInfo(String.valueOf(996));
                    userAlbumSortItems.add(item);
                    return true;
                }
                if (item.isScreenshotsRecorders() && String.valueOf(996L).equals(item.getAlbumSortInfo())) {
                    item.setSortInfo(String.valueOf(999));
                    userAlbumSortItems.add(item);
                    return true;
                }
                if (item.isFavoritesAlbum() && String.valueOf(1000L).equals(item.getAlbumSortInfo())) {
                    item.setSortInfo(String.valueOf(1000));
                    userAlbumSortItems.add(item);
                    return true;
                }
                if (item.isVideoAlbum() && String.valueOf(998L).equals(item.getAlbumSortInfo())) {
                    item.setSortInfo(String.valueOf(998));
                    userAlbumSortItems.add(item);
                    return true;
                }
                // Albums whose sort position lies in the legacy range [996, Integer.MAX_VALUE]
                double sortPosition = item.getAlbumSortPosition();
                // A position of 5000.0 lies in this range and is collected unchanged; 1.7E12
                // exceeds 2.147483647E9, so that album stays in items.
                if (Double.compare(2.147483647E09, sortPosition) >= 0 && Double.compare(996.0, sortPosition) <= 0) {
                    userAlbumSortItems.add(item);
                    return true;
                }
                return false;
            });
            // Only the first album after sorting is checked; if its position lies outside the
            // legacy range, no position is rewritten.
            userAlbumSortItems.sort(comparator);
            if (userAlbumSortItems.size() > 0) {
                T item = userAlbumSortItems.get(0);
                double sortPosition = System.currentTimeMillis();
                double currentSortPosition = item.getAlbumSortPosition();
                if (Double.compare(2.147483647E09, currentSortPosition) >= 0 && Double.compare(996.0, currentSortPosition) <= 0) {
                    // Reassign time-based positions from the last item to the first
                    for (int i = userAlbumSortItems.size() - 1; i >= 0; i--) {
                        T albumItem = userAlbumSortItems.get(i);
                        albumItem.setSortInfo(String.valueOf(sortPosition));
                        long[] albumIds = {albumItem.getAlbumId()};
                        String[] sortInfos = {AlbumSplitGroupHelper.packSortInfo(sortPosition, "group_user")};
                        MediaAndAlbumOperations.doChangeAlbumSortPosition(GalleryApp.sGetAndroidContext(), albumIds, sortInfos, false);
                        sortPosition = AlbumSortHelper.randomNextSortPosition(sortPosition);
                    }
                }
            }
        }
        // Collected albums are put back before the full sort, so none is dropped even when no
        // position was rewritten; with an empty collection this is just a sort.
        items.addAll(0, userAlbumSortItems);
        items.sort(comparator);
        // Runs after sorting because resortRestoredAlbum inspects only the first item to decide
        // whether any work is needed.
        resortRestoredAlbum(items);
        resortCardLicenseAlbum(items, comparator);
    }

    /**
     * Gives the card-license album a fresh group_user position derived from the current time, then
     * re-sorts. It does so only when the preference enables it and the stored virtual position is
     * not above 2.147483647E9.
     */
    public final <T extends Album> void resortCardLicenseAlbum(List<T> items, Comparator<Album> comparator) {
        boolean myCardLicenseEnableState = GalleryPreferences.CardLicense.getMyCardLicenseEnableState();
        if (!myCardLicenseEnableState) {
            return;
        }
        // Already positioned above the legacy range, nothing to resort
        if (AlbumSplitGroupHelper.getSortPosition(GalleryPreferences.Album.getVirtualAlbumSortPosition(2147383643L)) > 2.147483647E09) {
            return;
        }
        T updateAlbum = null;
        // If several items match, the last one in list order is updated; null entries are skipped.
        for (T item : items) {
            if (null == item) {
                continue;
            }
            if (Album.isCardLicenseAlbum(item.getAlbumId())) {
                updateAlbum = item;
            }
        }
        if (null == updateAlbum) {
            return;
        }
        double nextSortPosition = AlbumSortHelper.randomNextSortPosition(System.currentTimeMillis());
        String sortInfo = AlbumSplitGroupHelper.packSortInfo(nextSortPosition, "group_user");
        String[] sortInfos = {sortInfo};
        updateAlbum.setSortInfo(sortInfo);
        long[] id = {updateAlbum.getAlbumId()};
        MediaAndAlbumOperations.doChangeAlbumSortPosition(GalleryApp.sGetAndroidContext(), id, sortInfos, false);
        items.sort(comparator);
    }

    // Restored albums may carry maximal sort positions or timestamps; give them current values
    public final <T extends Album> void resortRestoredAlbum(List<T> items) {
        if (!BuildUtil.isGlobal()) {
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        T firstItem = items.get(0);
        // Only the first item is checked here. If its sort position is below Long.MAX_VALUE as a
        // double and both dates are below Long.MAX_VALUE, the rest of the list is not scanned.
        if (firstItem.getAlbumSortPosition() < 9.223372036854776E18 &&
                firstItem.getDateTaken() < Long.MAX_VALUE && firstItem.getDateModified() < Long.MAX_VALUE) {
            return;
        }
        ArrayList<Album> needResortItemList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Album album = items.get(i);
            if (album.getAlbumSortPosition() >= 9.223372036854776E18 ||
                    album.getDateTaken() >= Long.MAX_VALUE || album.getDateModified() >= Long.MAX_VALUE) {
                // Inserting at index 0 reverses list order, so resortAlbums handles the last
                // affected album in items first.
                needResortItemList.add(0, album);
            }
        }
        resortAlbums(needResortItemList);
    }

    /**
     * Walks albums in list order with a running position that starts at the current time. A date
     * equal to Long.MAX_VALUE is replaced with the current time truncated to long. A sort position
     * at or above Long.MAX_VALUE as a double is replaced by the running value. The running value
     * advances for every album, even one whose position was kept.
     */
    public final void resortAlbums(ArrayList<Album> needResortItemList) {
        if (needResortItemList.isEmpty()) {
            return;
        }
        double currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < needResortItemList.size(); i++) {
            Album album = needResortItemList.get(i);
            if (album.getDateTaken() >= Long.MAX_VALUE || album.getDateModified() >= Long.MAX_VALUE) {
                updateRestoredCreateAndUpdateTime(album, (long) currentTimeMillis);
            }
            double albumSortPosition = album.getAlbumSortPosition();
            if (albumSortPosition >= 9.223372036854776E18) {
                long[] albumIds = {album.getAlbumId()};
                String sortInfo = packSortInfo(currentTimeMillis, "group_user");
                String[] sortInfos = {sortInfo};
                MediaAndAlbumOperations.doChangeAlbumSortPosition(GalleryApp.sGetAndroidContext(), albumIds, sortInfos, false);
                album.setSortInfo(sortInfo);
                DefaultLogger.d("BaseSplitGroupMode", "resortAlbums  name:" + album.getDisplayedAlbumName() +
                        " albumSortPosition=" + albumSortPosition + ",currentTimeMillis=" + currentTimeMillis);
            }
            currentTimeMillis = AlbumSortHelper.randomNextSortPosition(currentTimeMillis);
        }
    }

    /**
     * Writes newTime to dateTaken, dateModified and realDateModified of the album row matched by
     * id. The in-memory dateTaken and dateModified change only when safeUpdate returns more than
     * -1, which includes zero rows.
     */
    public final void updateRestoredCreateAndUpdateTime(Album albumItem, long newTime) {
        ContentValues values = new ContentValues();
        values.put("dateTaken", newTime);
        values.put("dateModified", newTime);
        values.put("realDateModified", newTime);
        String sSelection = "_id = ? ";
        String[] sSelectionArgs = new String[]{String.valueOf(albumItem.getAlbumId())};
        int i = GalleryUtils.safeUpdate(GalleryCloudUtils.ALBUM_URI, values, sSelection, sSelectionArgs);
        DefaultLogger.d("BaseSplitGroupMode", "updateRestoredCreateAndUpdateTime  i=" + i);
        if (i > -1) {
            albumItem.setDateTaken(newTime);
            albumItem.setDateModified(newTime);
        }
    }
}
