package com.miui.gallery.adapter.itemmodel.trans;

import com.miui.epoxy.EpoxyModel;
import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;
import com.miui.gallery.adapter.itemmodel.common.grid.SimpleGridAlbumItemModel2;
import com.miui.gallery.adapter.itemmodel.common.grid.SimpleGridOtherAlbumItemModel2;

/**
 * Turns the beans of the album lists into their epoxy models: the other albums' cover bean (its own four
 * covers) into the other albums' cell, any other album bean into the album cell. The album lists are grids, so a
 * forced grid gives the same cells.
 */
public class ItemModelTransManager {
    private static final ItemModelTransManager INSTANCE = new ItemModelTransManager();

    public static ItemModelTransManager getInstance() {
        return INSTANCE;
    }

    public <T> EpoxyModel<?> transDataToModel(T data) {
        return transDataToModel(true, data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> EpoxyModel<?> transDataToModel(boolean forceGrid, T data) {
        if (!(data instanceof AlbumDetailInfoProvider)) {
            throw new IllegalArgumentException("no album cell for " + data);
        }
        AlbumDetailInfoProvider bean = (AlbumDetailInfoProvider) data;
        if (bean.getAlbumCovers() != null) {
            return new SimpleGridOtherAlbumItemModel2(bean);
        }
        return new SimpleGridAlbumItemModel2(bean);
    }
}
