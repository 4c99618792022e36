package com.miui.gallery.util;

import com.miui.gallery.model.dto.Album;

import java.util.Comparator;
import java.util.concurrent.ThreadLocalRandom;

/** The order of the album lists: the albums' sort position (the custom order), then their id. */
public class AlbumSortHelper {
    private static final Comparator<Album> SORT_POSITION_COMPARATOR =
            Comparator.comparingLong(Album::getSortPosition).thenComparingLong(Album::getAlbumId);

    public static Comparator<Album> getCurrentComparator() {
        return SORT_POSITION_COMPARATOR;
    }

    /** A sort position just after this one (one more, with a random fraction, so that two never meet). */
    public static double randomNextSortPosition(double sortPosition) {
        return sortPosition + 1 + ThreadLocalRandom.current().nextDouble();
    }
}
