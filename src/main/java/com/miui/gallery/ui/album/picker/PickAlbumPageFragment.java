package com.miui.gallery.ui.album.picker;

import com.miui.gallery.model.dto.Album;

/**
 * The picker's albums tab: every album of the albums page, in its order; tapping one opens the picker on it.
 */
public class PickAlbumPageFragment extends PickAlbumListFragment {
    @Override
    protected boolean accept(Album album) {
        return true;
    }
}
