/*
 * Wraps an Album as a child item of the photo-album type and passes its cover, name, id and server
 * id through the base getters. setSource also derives a type code that equals compares, so
 * assigning the public source field directly leaves that code stale.
 */
package com.miui.gallery.ui.featured.data;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.featured.base.BaseChildItemData;
import com.miui.gallery.ui.featured.type.MultiItemType;

import java.util.Objects;

public class AlbumChildItemData extends BaseChildItemData {
    public Album source;
    /**
     * 3 for a home album, 2 for a share album; any other album keeps the previous value, which is
     * 0 on a new instance.
     */
    public int mAlbumCommonType;

    public Album getSource() {
        return source;
    }

    public void setSource(Album source) {
        this.source = source;
        if (source != null) {
            if (source.isHomeAlbum()) {
                mAlbumCommonType = 3;
            } else if (source.isShareAlbum()) {
                mAlbumCommonType = 2;
            }
        }
    }

    @Override
    public long getAlbumCoverId() {
        // Without a source the cover id is -1, and the string getters below return an empty
        // string.
        return null != source ? source.getCoverId() : -1;
    }

    @Override
    public String getAlbumCoverPath() {
        return null != source ? source.getCoverPath() : "";
    }

    @Override
    public String getAlbumName() {
        return null != source ? source.getAlbumName() : "";
    }

    @Override
    public String getAlbumId() {
        return null != source ? String.valueOf(source.getAlbumId()) : "";
    }

    @Override
    public String getServerId() {
        return null != source ? source.getServerId() : "";
    }

    @Override
    public MultiItemType getItemType() {
        return MultiItemType.PHOTO_ALBUM;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AlbumChildItemData that = (AlbumChildItemData) o;
        if (that.mAlbumCommonType != mAlbumCommonType) {
            return false;
        }
        // 相册数据需要完全相等，去刷新,只要来源不等就返回false
        if (getSource() == null || that.getSource() == null) {
            return false;
        }
        // Only the baby-album case checks the extra JSON explicitly, and it does so before the
        // full Album comparison.
        if (getSource().isBabyAlbum()) {
            if (!Objects.equals(getSource().getExtraJson(), that.getSource().getExtraJson())) {
                return false;
            }
        }
        return Objects.equals(getSource(), that.getSource());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getSource());
    }
}
