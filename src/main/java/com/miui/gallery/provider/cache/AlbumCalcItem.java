/*
 * Lightweight snapshot of an album cache entry that keeps only its id and directory path.
 */
package com.miui.gallery.provider.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumCalcItem {

    public final Long id;
    public final String path;

    public AlbumCalcItem(Long id, String path) {
        this.id = id;
        this.path = path;
    }

    public static AlbumCalcItem from(AlbumCacheItem albumItem) {
        return new AlbumCalcItem(albumItem.getId(), albumItem.getDirectoryPath());
    }

    /**
     * A null or empty input returns Collections.emptyList(), which cannot be added to. Otherwise
     * the output keeps the input order, one item per entry.
     */
    public static List<AlbumCalcItem> from(List<AlbumCacheItem> albumItems) {
        if (albumItems == null || albumItems.isEmpty()) {
            return Collections.emptyList();
        }
        List<AlbumCalcItem> result = new ArrayList<>(albumItems.size());
        for (AlbumCacheItem albumCacheItem : albumItems) {
            result.add(from(albumCacheItem));
        }
        return result;
    }
}
