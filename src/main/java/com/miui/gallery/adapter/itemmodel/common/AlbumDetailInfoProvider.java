package com.miui.gallery.adapter.itemmodel.common;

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
}
