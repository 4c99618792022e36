/*
 * Child item of the creation type that carries a list of CreationData entries and no album, so its
 * cover id is 0 and its string getters return empty strings.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;

import java.util.List;
import java.util.Objects;

public class CreationItemData extends BaseChildItemData {
    public List<CreationData> mDatas;

    public CreationItemData() {
    }

    @Override
    public long getAlbumCoverId() {
        return 0;
    }

    @Override
    public String getAlbumCoverPath() {
        return "";
    }

    @Override
    public String getAlbumName() {
        return "";
    }

    @Override
    public String getAlbumId() {
        return "";
    }

    @Override
    public String getServerId() {
        return "";
    }

    public List<CreationData> getDatas() {
        return mDatas;
    }

    public void setDatas(List<CreationData> datas) {
        this.mDatas = datas;
    }

    @Override
    public String toString() {
        // Prints the base fields id, images, title and subTitle alongside the list, under the
        // label CreationAndMoreItemData.
        return "CreationAndMoreItemData{" +
                "mDatas=" + mDatas +
                ", id=" + id +
                ", images=" + images +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                '}';
    }

    @Override
    public MultiItemType getItemType() {
        return MultiItemType.CREATION;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CreationItemData that = (CreationItemData) o;
        // List equality compares elements with CreationData.equals, which CreationData does not
        // override. Two lists therefore match only when they hold the same entry instances in the
        // same order, and a list of equal-looking copies counts as different.
        return Objects.equals(mDatas, that.mDatas);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mDatas);
    }
}
