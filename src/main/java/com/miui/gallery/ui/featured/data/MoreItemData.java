/*
 * Child item of the more type that holds a list of MoreData entries. Unlike the other album-less
 * items, its string getters return null rather than an empty string, and its cover id is 0.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;

import java.util.List;

public class MoreItemData extends BaseChildItemData {

    /**
     * Not used by equals or hashCode in this class, since both are inherited.
     */
    public List<MoreData> mData;


    public MoreItemData() {
    }

    @Override
    public MultiItemType getItemType() {
        return MultiItemType.MORE;
    }

    public List<MoreData> getData() {
        return mData;
    }

    public void setData(List<MoreData> data) {
        this.mData = data;
    }

    @Override
    public long getAlbumCoverId() {
        return 0;
    }

    @Override
    public String getAlbumCoverPath() {
        return null;
    }

    @Override
    public String getAlbumId() {
        return null;
    }

    @Override
    public String getAlbumName() {
        return null;
    }

    @Override
    public String getServerId() {
        return null;
    }
}
