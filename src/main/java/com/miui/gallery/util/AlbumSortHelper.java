package com.miui.gallery.util;

import com.miui.gallery.model.dto.Album;

import java.util.Comparator;

/** The order of the album lists: the albums' sort position (the custom order), then their id. */
public class AlbumSortHelper {
    private static final Comparator<Album> SORT_POSITION_COMPARATOR =
            Comparator.comparingLong(Album::getSortPosition).thenComparingLong(Album::getAlbumId);

    public static Comparator<Album> getCurrentComparator() {
        return SORT_POSITION_COMPARATOR;
    }
}
