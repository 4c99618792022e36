package com.miui.gallery.ui.album.main.usecase;

import com.miui.gallery.app.base.BaseUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.ui.album.common.AlbumConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;

/**
 * The covers of the "other albums" entry: the covers of the first four albums that the user moved to the other
 * albums (album attribute bit 64), in the album query's order, empty albums and the real screenshots and recorder
 * folders left out; others' shared albums join unless a picker asks.
 */
public class QueryOtherAlbumCovers extends BaseUseCase<QueryOtherAlbumCovers.OtherAlbumCovers, QueryOtherAlbumCovers.RequestParam> {
    /** The grid of the entry shows four covers. */
    private static final int MAX_COVERS = 4;

    private final AbstractAlbumRepository mRepository;

    public QueryOtherAlbumCovers(AbstractAlbumRepository repository) {
        mRepository = repository;
    }

    @Override
    public Flowable<OtherAlbumCovers> buildUseCaseFlowable(RequestParam param) {
        QueryFlagsBuilder builder = new QueryFlagsBuilder(AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST)
                .excludeRealScreenshotsAndRecorders()
                .excludeEmptyAlbum();
        if (param == null || !param.isFromPicker) {
            builder = builder.joinOtherShareAlbums();
        }
        return mRepository.queryAlbums(builder.build()).map(QueryOtherAlbumCovers::toCovers);
    }

    private static OtherAlbumCovers toCovers(PageResults<List<Album>> results) {
        List<Album> albums = results == null || results.getResult() == null
                ? Collections.emptyList() : results.getResult();
        List<BaseAlbumCover> covers = new ArrayList<>();
        for (Album album : albums) {
            if (covers.size() >= MAX_COVERS) {
                break;
            }
            BaseAlbumCover cover = new BaseAlbumCover();
            cover.id = album.getAlbumId();
            cover.albumName = album.getAlbumName();
            cover.coverId = album.getCoverId();
            cover.coverUri = album.getCoverUri();
            cover.coverPath = album.getCoverPath();
            cover.coverSha1 = album.getCoverSha1();
            cover.dateModified = album.getDateModified();
            covers.add(cover);
        }
        return new OtherAlbumCovers(covers, albums.size());
    }

    /** isFromPicker: a picker asks (others' shared albums stay out). */
    public static class RequestParam {
        public final boolean isFromPicker;

        public RequestParam(boolean isFromPicker) {
            this.isFromPicker = isFromPicker;
        }
    }

    /** The covers of the entry and the number of albums behind it. */
    public static class OtherAlbumCovers {
        private final List<BaseAlbumCover> mAlbumCovers;
        private final int mAlbumCount;

        public OtherAlbumCovers(List<BaseAlbumCover> albumCovers, int albumCount) {
            mAlbumCovers = albumCovers;
            mAlbumCount = albumCount;
        }

        public List<BaseAlbumCover> getAlbumCovers() {
            return mAlbumCovers;
        }

        public int getAlbumCount() {
            return mAlbumCount;
        }
    }
}
