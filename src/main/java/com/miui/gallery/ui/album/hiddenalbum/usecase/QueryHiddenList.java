/*
 * Turns the repository's hidden-album query into a list of view beans for the hidden-album screen.
 * Each page the repository emits is mapped on its own. Only albums whose isHiddenAlbum() is true
 * are kept, and each is copied into a new HiddenAlbumItemViewBean.
 */
package com.miui.gallery.ui.album.hiddenalbum.usecase;

import com.miui.gallery.app.base.BaseUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.ui.album.hiddenalbum.viewbean.HiddenAlbumItemViewBean;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class QueryHiddenList extends BaseUseCase<List<HiddenAlbumItemViewBean>, Void> {

    public AbstractAlbumRepository mAlbumRepository;

    public QueryHiddenList(AbstractAlbumRepository albumRepository) {
        this.mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<List<HiddenAlbumItemViewBean>> buildUseCaseFlowable(Void aVoid) {
        // Each emission builds a fresh list, so an empty page still emits an empty list rather
        // than nothing.
        return mAlbumRepository.queryHiddenAlbum().map(new Function<PageResults<List<Album>>, List<HiddenAlbumItemViewBean>>() {
            @Override
            public List<HiddenAlbumItemViewBean> apply(PageResults<List<Album>> listPageResults) throws Exception {
                List<HiddenAlbumItemViewBean> result = new ArrayList<>();
                for (Album album : listPageResults.getResult()) {
                    // The repository result is filtered again here, so albums not flagged as
                    // hidden are dropped even if the query returns them.
                    if (album.isHiddenAlbum()) {
                        HiddenAlbumItemViewBean hiddenAlbumItemViewBean = new HiddenAlbumItemViewBean();
                        hiddenAlbumItemViewBean.mapping(album);
                        result.add(hiddenAlbumItemViewBean);
                    }
                }
                return result;
            }
        });
    }
}
