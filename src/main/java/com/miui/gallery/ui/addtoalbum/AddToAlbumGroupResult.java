package com.miui.gallery.ui.addtoalbum;

import com.miui.epoxy.EpoxyModel;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

import java.util.List;

/** The add-to-album page's list: its beans (the buttons, then the albums) and the cell of each. */
public class AddToAlbumGroupResult {
    private final List<BaseViewBean<?, ?>> mDatas;
    private final List<EpoxyModel<?>> mModels;

    public AddToAlbumGroupResult(List<BaseViewBean<?, ?>> datas, List<EpoxyModel<?>> models) {
        mDatas = datas;
        mModels = models;
    }

    public List<BaseViewBean<?, ?>> getDatas() {
        return mDatas;
    }

    public List<EpoxyModel<?>> getModels() {
        return mModels;
    }

    public int getDataSize() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
