package com.miui.gallery.ui.album.picker.other;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction;
import com.miui.gallery.ui.album.picker.PickAlbumListFragment;

/**
 * The picker's page of the other albums: the folders of other apps (the albums page's third group).
 */
public class PickOtherAlbumFragment extends PickAlbumListFragment {
    @Override
    protected boolean accept(Album album) {
        return AlbumGroupByAlbumTypeFunction.GROUP_THIRD.equals(AlbumGroupByAlbumTypeFunction.getGroupType(album));
    }
}
