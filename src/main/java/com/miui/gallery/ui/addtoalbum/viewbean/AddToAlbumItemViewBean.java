package com.miui.gallery.ui.addtoalbum.viewbean;

import android.net.Uri;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;

/**
 * A cell of the add-to-album page: an album (its name and cover), or one of the page's buttons (an id of the
 * page's config, a title and an icon's uri as cover).
 */
public class AddToAlbumItemViewBean extends CommonAlbumItemViewBean<Album, AddToAlbumItemViewBean> {
    private Uri mCoverUri;

    public AddToAlbumItemViewBean() {
    }

    public AddToAlbumItemViewBean(long buttonId, String title, Uri icon) {
        setId(buttonId);
        setTitle(title);
        mCoverUri = icon;
    }

    @Override
    public Uri getCoverUri() {
        return mCoverUri != null ? mCoverUri : getSource() != null ? getSource().getCoverUri() : null;
    }
}
