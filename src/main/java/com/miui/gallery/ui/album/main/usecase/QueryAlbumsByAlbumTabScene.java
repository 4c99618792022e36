package com.miui.gallery.ui.album.main.usecase;

import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.main.utils.AlbumGroupByAlbumTypeFunction;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;

import io.reactivex.Flowable;

/**
 * The albums of the albums page ({@link AlbumConstants.QueryScene#SCENE_ALBUM_TAB}, with the card licence album
 * when it is on), grouped by type; the param is the grouping's callback (may be null).
 * The albums come again after each change of the gallery's data while it runs.
 */
public class QueryAlbumsByAlbumTabScene extends HotUseCase<AlbumDataListResult,
        AlbumGroupByAlbumTypeFunction.OnDataProcessingCallback> {
    private final AbstractAlbumRepository mAlbumRepository;

    public QueryAlbumsByAlbumTabScene(AbstractAlbumRepository albumRepository) {
        mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<AlbumDataListResult> buildFlowable(AlbumGroupByAlbumTypeFunction.OnDataProcessingCallback callback) {
        return mAlbumRepository.queryAlbums(AlbumConstants.QueryScene.getIncomingFlagOrJoinCardLicense(
                AlbumConstants.QueryScene.SCENE_ALBUM_TAB)).map(new AlbumGroupByAlbumTypeFunction(callback));
    }
}
