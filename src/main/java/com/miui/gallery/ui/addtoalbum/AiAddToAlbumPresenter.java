/*
 * Presenter for the add-to-album page: it loads album groups through a query use case built from
 * the album repository and passes them to the view. initUsecase must run before onInitData or
 * refresh. Both execute the same case with the same parameters, bound to the view's lifecycle, and
 * forward each result through dispatchAlbums. The first dispatch logs a page-shown timing event,
 * and release disposes the query.
 */
package com.miui.gallery.ui.addtoalbum;

import com.miui.gallery.base_optimization.clean.LifecycleUseCase;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.ui.addtoalbum.usecase.QueryAiAddAlbumPageDatasCase;
import com.miui.gallery.util.DebugUtil;
import com.miui.gallery.util.SimpleDisposableSubscriber;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * 添加至相册页面 Presenter
 */
public class AiAddToAlbumPresenter extends AddToAlbumContract.P {
    private final static String TAG = "AddToAlbumPresenter";
    private LifecycleUseCase mQueryAlbumsCase;
    /**
     * Cleared by the first dispatchAlbums call, so the show event is logged only once per
     * presenter, even across refreshes.
     */
    private boolean isFirstLoadData = true;

    /**
     * Passed as the last flag of each query's parameter bean.
     */
    boolean isShowFavorites = true;

    @Override
    public void initUsecase() {
        AbstractAlbumRepository model = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY);
        mQueryAlbumsCase = new QueryAiAddAlbumPageDatasCase(model);
    }

    @Override
    public void onInitData() {
        // Captured before the query starts, so the logged cost covers the time until each result
        // arrives.
        final long startTime = System.currentTimeMillis();
        DefaultLogger.d(TAG, "start query addToAlbumPage Datas");
        mQueryAlbumsCase.executeWith(new SimpleDisposableSubscriber<AddToAlbumGroupResult>() {
            @Override
            public void onNext(AddToAlbumGroupResult results) {
                DefaultLogger.d(TAG, "end query addToAlbumPage Datas,cost:[%s],size:[%s]", String.valueOf(System.currentTimeMillis() - startTime), String.valueOf(results.getDataSize()));
                dispatchAlbums(results);
            }
        }, new QueryAiAddAlbumPageDatasCase.ParamBean(false, false, true, isShowFavorites), getView().getLifecycle());
    }

    private void dispatchAlbums(AddToAlbumGroupResult results) {
        getView().dispatchAlbums(results.getDatas(), results.getModels());
        if (isFirstLoadData) {
            isFirstLoadData = false;
            DebugUtil.logEventTime("operationTrace", "show_add_album_page", true);
        }
    }

    @Override
    public void onRecordLastSelectedAlbum(long albumId) {
        // The two special album ids are not remembered as last selection
        if (albumId != -1000L && albumId != 1000L) {
            // Any other id, including one already stored, overwrites the saved preference.
            GalleryPreferences.Album.setAddToAlbumPageLastSelectedAlbumId(albumId);
        }
    }

    @Override
    public void refresh() {
        mQueryAlbumsCase.executeWith(new SimpleDisposableSubscriber<AddToAlbumGroupResult>() {
            @Override
            public void onNext(AddToAlbumGroupResult results) {
                dispatchAlbums(results);
            }
        }, new QueryAiAddAlbumPageDatasCase.ParamBean(false, false, true, isShowFavorites), getView().getLifecycle());
    }

    @Override
    public void release() {
        // The null check lets release run safely even if initUsecase was never called.
        if (mQueryAlbumsCase != null) {
            mQueryAlbumsCase.dispose();
        }
    }
}
