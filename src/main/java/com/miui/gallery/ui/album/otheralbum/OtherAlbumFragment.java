package com.miui.gallery.ui.album.otheralbum;

import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.AlbumListPageFragment;

import java.util.List;

import io.reactivex.Flowable;

/**
 * The "other albums" page: the albums moved under "other albums" (AlbumConstants' other album list scene) and the
 * albums that others share with the account, as the entry's covers show them.
 */
public class OtherAlbumFragment extends AlbumListPageFragment {

    public static OtherAlbumFragment newInstance() {
        return new OtherAlbumFragment();
    }

    @Override
    protected Flowable<PageResults<List<Album>>> queryAlbums(AbstractAlbumRepository repository) {
        return repository.queryAlbums(new QueryFlagsBuilder(AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST)
                .joinOtherShareAlbums().build());
    }
}
