/*
 * Lightweight snapshot of a media cache entry that keeps only its id, album id and type.
 */
package com.miui.gallery.provider.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaCalcItem {
    public final Long albumId;
    public final long id;
    public final int type;

    public MediaCalcItem(long id, Long albumId, int type) {
        this.id = id;
        this.albumId = albumId;
        this.type = type;
    }

    public static <T extends MediaCacheItem> MediaCalcItem from(T mediaItem) {
        return new MediaCalcItem(mediaItem.getId(), mediaItem.getAlbumId(), mediaItem.getType());
    }

    /**
     * A null or empty input returns Collections.emptyList(), which cannot be added to. Otherwise
     * one snapshot is made per item, in input order.
     */
    public static <T extends MediaCacheItem> List<MediaCalcItem> from(List<T> mediaItems) {
        if (mediaItems == null || mediaItems.isEmpty()) {
            return Collections.emptyList();
        }
        List<MediaCalcItem> result = new ArrayList<>(mediaItems.size());
        for (T mediaItem : mediaItems) {
            result.add(from(mediaItem));
        }
        return result;
    }
}
