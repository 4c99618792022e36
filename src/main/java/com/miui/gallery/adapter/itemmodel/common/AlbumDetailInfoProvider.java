package com.miui.gallery.adapter.itemmodel.common;

import android.net.Uri;

import com.miui.gallery.model.dto.BaseAlbumCover;

import java.util.List;

/**
 * What an album cell of the album lists shows of its bean: the id, the source it was mapped from (an album, a
 * suggestion), the title and cover, whether it is drawn in the "more" style, and the covers of a bean that
 * brings its own (null: the cell takes the album's covers from the covers' cache by id).
 */
public interface AlbumDetailInfoProvider {
    long getId();

    Object getSource();

    String getTitle();

    String getCoverPath();

    boolean isMoreStyle();

    default List<BaseAlbumCover> getAlbumCovers() {
        return null;
    }

    /** What is read out for the cell; its title unless the bean says otherwise. */
    default String getContentDescription() {
        return getTitle();
    }

    /** The cover's uri; null when the cell takes its cover from the path. */
    default Uri getCoverUri() {
        return null;
    }

    /** The cover's size, the key under which its thumbnail is cached (0: unknown). */
    default long getCoverSize() {
        return 0;
    }
}
