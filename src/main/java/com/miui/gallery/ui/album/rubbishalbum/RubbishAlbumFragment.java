/*
 * Lists rubbish albums by asking the album repository for two things: flags that keep rubbish
 * albums, and a selection that matches only albums with the rubbish attribute bit.
 */
package com.miui.gallery.ui.album.rubbishalbum;

import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.ui.album.common.AlbumListPageFragment;

import java.util.List;

import io.reactivex.Flowable;

/** The rubbish albums page: the albums marked rubbish (the rubbish bit of their attributes). */
public class RubbishAlbumFragment extends AlbumListPageFragment {

    public static RubbishAlbumFragment newInstance() {
        return new RubbishAlbumFragment();
    }

    @Override
    protected Flowable<PageResults<List<Album>>> queryAlbums(AbstractAlbumRepository repository) {
        // Removing EXCLUDE_RUBBISH_ALBUM lets these albums through the flags. The selection then
        // keeps a row when attributes ANDed with ATTR_RUBBISH is nonzero, so an album carrying
        // that bit among others still matches. An album without the bit gives 0 and is left out.
        return repository.queryAlbums(new QueryFlagsBuilder().removeFlags(QueryFlagsBuilder.EXCLUDE_RUBBISH_ALBUM).build(),
                new QueryParam.Builder().selection("(attributes & ?) != 0",
                        new String[]{String.valueOf(Album.ATTR_RUBBISH)}).build());
    }
}
