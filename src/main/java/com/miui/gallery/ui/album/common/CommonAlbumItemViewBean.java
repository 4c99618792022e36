package com.miui.gallery.ui.album.common;

import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

import java.util.Objects;

/**
 * The bean of one album in the album lists: an album source gives it its id, its shown name as the title and
 * its cover path; a page may add a subtitle (its photo count, its backup state).
 */
public class CommonAlbumItemViewBean<S, V> extends BaseViewBean<S, V> implements AlbumDetailInfoProvider {
    private String mTitle;
    private String mCoverPath;
    private String mAlbumSubTitleText;

    @Override
    public void mapping(S source) {
        super.mapping(source);
        if (source instanceof Album) {
            Album album = (Album) source;
            setId(album.getAlbumId());
            mTitle = album.getDisplayedAlbumName();
            mCoverPath = album.getCoverPath();
        }
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getCoverPath() {
        return mCoverPath;
    }

    public String getAlbumSubTitleText() {
        return mAlbumSubTitleText;
    }

    public void setAlbumSubTitleText(String text) {
        mAlbumSubTitleText = text;
    }

    /** The same cell: the same album with the same title, cover and subtitle (a new count or cover redraws it). */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(mCoverPath, ((CommonAlbumItemViewBean<?, ?>) o).mCoverPath)
                && Objects.equals(mAlbumSubTitleText, ((CommonAlbumItemViewBean<?, ?>) o).mAlbumSubTitleText);
    }
}
