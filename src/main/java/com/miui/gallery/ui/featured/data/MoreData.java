/*
 * Describes one entry of a "more" section: a type string plus three view-bean slots, which hold a
 * media-group bean, a tool-item bean kept as the trash bean and a tags-album bean. Equality covers
 * the type and all three beans, and each bean is compared with its own equals.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.ui.album.aialbum.viewbean.TagsAlbumItemViewBean;
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;

import java.util.Objects;

public class MoreData {
    /**
     * Only field used in hashCode, so changing it after the object is placed in a hash-based
     * collection leaves it filed under the old hash.
     */
    public String mType;
    public MediaGroupTypeViewBean mMediaGroupTypeViewBean;
    public AlbumTabToolItemBean mTrashTypeViewBean;
    public TagsAlbumItemViewBean mTagsAlbumItemViewBean;

    public MediaGroupTypeViewBean getMediaGroupTypeViewBean() {
        return mMediaGroupTypeViewBean;
    }

    public void setMediaGroupTypeViewBean(MediaGroupTypeViewBean mMediaGroupTypeViewBean) {
        this.mMediaGroupTypeViewBean = mMediaGroupTypeViewBean;
    }

    public AlbumTabToolItemBean getTrashTypeViewBean() {
        return mTrashTypeViewBean;
    }

    public void setTrashTypeViewBean(AlbumTabToolItemBean mTrashTypeViewBean) {
        this.mTrashTypeViewBean = mTrashTypeViewBean;
    }

    public TagsAlbumItemViewBean getTagsAlbumItemViewBean() {
        return mTagsAlbumItemViewBean;
    }

    public void setTagsAlbumItemViewBean(TagsAlbumItemViewBean mTagsAlbumItemViewBean) {
        this.mTagsAlbumItemViewBean = mTagsAlbumItemViewBean;
    }

    public String getType() {
        return mType;
    }
    /**
     * Setter for mType; its name does not mirror the getType getter.
     */
    public void setmType(String type) {
        mType = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MoreData moreData = (MoreData) o;
        // A null field equals only null, so an entry with a bean set never equals one without it.
        return Objects.equals(mType, moreData.mType) &&
                Objects.equals(mMediaGroupTypeViewBean, moreData.mMediaGroupTypeViewBean) &&
                Objects.equals(mTrashTypeViewBean, moreData.mTrashTypeViewBean) &&
                Objects.equals(mTagsAlbumItemViewBean, moreData.mTagsAlbumItemViewBean);
    }

    @Override
    public int hashCode() {
        // Hashes on mType alone, which stays consistent with equals because equal objects share
        // mType. A null type hashes to zero.
        return Objects.hashCode(mType);
    }
}
