/*
 * Builds the add-to-album page's list from the album repository's flowable, regrouping the albums
 * into beans and cells each time the repository emits. The request's ParamBean decides which
 * buttons go first and which kinds of albums are dropped. The result is a pair of lists that share
 * the same order.
 */
package com.miui.gallery.ui.addtoalbum.usecase;

import android.net.Uri;

import com.miui.epoxy.EpoxyModel;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.base_optimization.clean.LifecycleUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.ui.addtoalbum.AddToAlbumGroupResult;
import com.miui.gallery.ui.addtoalbum.AddToAlbumItemModel;
import com.miui.gallery.ui.addtoalbum.viewbean.AddToAlbumItemViewBean;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig;
import com.miui.gallery.util.AlbumSortHelper;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.thread.RxGalleryExecutors;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

/**
 * The add-to-album page's list, again after each change of the albums: the create-album and secret-album buttons
 * (each when asked), then the albums that media can be added to (the add-to-album scene: visible, not empty), in
 * the album lists' order, the favorites album and the albums that others share only when asked. Each bean with
 * its cell.
 */
public class QueryAiAddAlbumPageDatasCase extends LifecycleUseCase<AddToAlbumGroupResult, QueryAiAddAlbumPageDatasCase.ParamBean> {
    private final AbstractAlbumRepository mAlbumRepository;

    public QueryAiAddAlbumPageDatasCase(AbstractAlbumRepository albumRepository) {
        // Hands the superclass the gallery's user-thread executor and its UI-thread executor.
        super(RxGalleryExecutors.getInstance().getUserThreadExecutor(), RxGalleryExecutors.getInstance().getUiThreadExecutor());
        mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<AddToAlbumGroupResult> buildFlowable(ParamBean param) {
        // The query flags pick visible albums that are not empty and not in the other-albums
        // group. The map runs once per emission, so each change of the albums gives a new, fully
        // rebuilt result.
        return mAlbumRepository.queryAlbums(AlbumConstants.QueryScene.SCENE_ALBUM_DETAIL_ADD_TO_ALBUM)
                .map((PageResults<List<Album>> results) -> group(results.getResult(), param));
    }

    /**
     * The order is fixed: the create-album button, then the secret-album button, then the sorted
     * albums. A button is skipped when its flag is false.
     */
    private static AddToAlbumGroupResult group(List<Album> albums, ParamBean param) {
        List<BaseViewBean<?, ?>> datas = new ArrayList<>();
        List<EpoxyModel<?>> models = new ArrayList<>();
        if (param.mShowCreateAlbum) {
            add(new AddToAlbumItemViewBean(AlbumPageConfig.getAddToAlbumConfig().getCreateAlbumButtonId(),
                    ResourceUtils.getString(R.string.menu_album_new_album),
                    Uri.parse("android.resource://" + GalleryApp.sGetAndroidContext().getPackageName() + "/"
                            + R.drawable.create_album)), datas, models);
        }
        if (param.mShowSecretAlbum) {
            add(new AddToAlbumItemViewBean(AlbumPageConfig.getAddToAlbumConfig().getSecretAlbumButtonId(),
                    ResourceUtils.getString(R.string.secret_album_display_name),
                    Uri.parse("android.resource://" + GalleryApp.sGetAndroidContext().getPackageName() + "/"
                            + R.drawable.action_button_add_secret_light)), datas, models);
        }
        // A null result still yields a result that holds only the requested buttons.
        if (albums != null) {
            // The albums are sorted in a copy, so the repository's list is never reordered in
            // place.
            List<Album> sorted = new ArrayList<>(albums);
            // The comparator is read again on each emission, so a change of the sort setting shows
            // on the next update.
            sorted.sort(AlbumSortHelper.getCurrentComparator());
            for (Album album : sorted) {
                // Either condition alone drops the album. For example, with mShowFavorites false
                // the favorites album is skipped even when mShowOtherShareAlbums is true.
                if ((album.isFavoritesAlbum() && !param.mShowFavorites)
                        || (album.isOtherShareAlbum() && !param.mShowOtherShareAlbums)) {
                    continue;
                }
                AddToAlbumItemViewBean bean = new AddToAlbumItemViewBean();
                bean.mapping(album);
                add(bean, datas, models);
            }
        }
        return new AddToAlbumGroupResult(datas, models);
    }

    /**
     * Adds to both lists together, so datas.get(i) is always the bean of models.get(i).
     */
    private static void add(AddToAlbumItemViewBean bean, List<BaseViewBean<?, ?>> datas, List<EpoxyModel<?>> models) {
        datas.add(bean);
        models.add(new AddToAlbumItemModel(bean));
    }

    public static class ParamBean {
        final boolean mShowSecretAlbum;
        final boolean mShowOtherShareAlbums;
        final boolean mShowCreateAlbum;
        final boolean mShowFavorites;

        public ParamBean(boolean showSecretAlbum, boolean showOtherShareAlbums, boolean showCreateAlbum,
                boolean showFavorites) {
            mShowSecretAlbum = showSecretAlbum;
            mShowOtherShareAlbums = showOtherShareAlbums;
            mShowCreateAlbum = showCreateAlbum;
            mShowFavorites = showFavorites;
        }
    }
}
