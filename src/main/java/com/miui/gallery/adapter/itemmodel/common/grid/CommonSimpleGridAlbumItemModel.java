package com.miui.gallery.adapter.itemmodel.common.grid;

import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;

/**
 * The grid album cell of a page that lists its own kind of bean: the album cell with its indicators; the page's
 * model says which bean it shows.
 */
public abstract class CommonSimpleGridAlbumItemModel<T extends AlbumDetailInfoProvider>
        extends SimpleGridAlbumItemModel2<T, SimpleGridAlbumItemModel2.ViewHolder> {

    public CommonSimpleGridAlbumItemModel(long id, T data) {
        super(id, data);
    }

    /** A new empty bean of the kind that this cell shows. */
    public abstract T instanceDiffResultBean();
}
