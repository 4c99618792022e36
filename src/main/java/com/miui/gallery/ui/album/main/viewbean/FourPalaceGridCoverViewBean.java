package com.miui.gallery.ui.album.main.viewbean;

import com.miui.gallery.model.dto.CoverList;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bean of a four-cell grid cover in the album page (the AI albums, the other albums): up to four covers
 * (T) of the albums it stands for, its name, description and the description read out for it.
 */
public class FourPalaceGridCoverViewBean<T> extends BaseViewBean<Object, FourPalaceGridCoverViewBean<T>> {
    private final List<T> mCovers = new ArrayList<>();
    private String mAlbumName;
    private String mAlbumDescription;
    private String mAlbumContentDescription;

    public List<T> getCovers() {
        return mCovers;
    }

    public void setCovers(List<T> covers) {
        mCovers.clear();
        if (covers != null) {
            mCovers.addAll(covers);
        }
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    @Override
    public String getTitle() {
        return mAlbumName;
    }

    public String getAlbumDescription() {
        return mAlbumDescription;
    }

    public void setAlbumDescription(String albumDescription) {
        mAlbumDescription = albumDescription;
    }

    public String getAlbumContentDescription() {
        return mAlbumContentDescription;
    }

    public void setAlbumContentDescription(String albumContentDescription) {
        mAlbumContentDescription = albumContentDescription;
    }

    /** Takes the cell's covers from the list. */
    @SuppressWarnings("unchecked")
    public void mapping(CoverList coverList) {
        super.mapping(coverList);
        setCovers(coverList);
    }

    /** Whether the bean has no cover to show. */
    public boolean isEmpty() {
        return mCovers.isEmpty();
    }
}
