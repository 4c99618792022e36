/*
 * Same multi-cover album card as its parent, but inflated from the other-albums grid layout; all
 * binding logic is inherited unchanged.
 */
package com.miui.gallery.adapter.itemmodel.common;

import com.miui.gallery.R;

public class CommonOtherAlbumItemModel<DATA extends AlbumDetailInfoProvider, VH extends CommonMultiCoversAlbumItemModel.ViewHolder> extends CommonMultiCoversAlbumItemModel {

    public CommonOtherAlbumItemModel(AlbumDetailInfoProvider data) {
        super(data);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_coveraggregation_other_item_grid;
    }
}
