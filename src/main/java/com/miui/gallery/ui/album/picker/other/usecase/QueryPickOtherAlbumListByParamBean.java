/*
 * Queries albums by a caller's flags and extra selection, sorts them by the current album order
 * and turns each into a view bean for a picker list. The constructor gives the base use case the
 * user-thread and UI-thread executors. A null or empty album result becomes an empty list rather
 * than null.
 */
package com.miui.gallery.ui.album.picker.other.usecase;

import com.miui.epoxy.common.CollectionUtils;
import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.album.common.QueryParam;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.ui.album.common.DefaultViewBeanFactory;
import com.miui.gallery.ui.album.common.ViewBeanFactory;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.ui.album.common.usecase.QueryAlbumsCase;
import com.miui.gallery.util.AlbumSortHelper;
import com.miui.gallery.util.thread.RxGalleryExecutors;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class QueryPickOtherAlbumListByParamBean extends HotUseCase<List<BaseViewBean>, QueryAlbumsCase.ParamBean> {
    public final AbstractAlbumRepository mAlbumRepository;

    public QueryPickOtherAlbumListByParamBean(AbstractAlbumRepository albumRepository) {
        super(RxGalleryExecutors.getInstance().getUserThreadExecutor(), RxGalleryExecutors.getInstance().getUiThreadExecutor());
        this.mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<List<BaseViewBean>> buildFlowable(QueryAlbumsCase.ParamBean parameterBean) {
        // The query carries only the bean's extra selection and its arguments, with a null extra,
        // while the query flags go to the repository as a separate argument.
        QueryParam queryParam = new QueryParam.Builder().selection(parameterBean.getExtraSelection(), parameterBean.getExtraSelectionArgs()).extra(null).build();
        return mAlbumRepository.queryAlbums(parameterBean.getQueryFlags(), queryParam)
                .map(new Function<PageResults<List<Album>>, List<BaseViewBean>>() {
                    @Override
                    public List<BaseViewBean> apply(PageResults<List<Album>> listPageResults) {
                        List<Album> albums = listPageResults.getResult();
                        if (albums != null && !albums.isEmpty()) {
                            // The repository's list is sorted in place, so the output order
                            // follows whichever comparator is current when each result arrives.
                            albums.sort(AlbumSortHelper.getCurrentComparator());
                            ViewBeanFactory factory = DefaultViewBeanFactory.getInstance();
                            // The list is presized to the album count and gets one bean per album,
                            // in sorted order.
                            List<BaseViewBean> result = new ArrayList<>(albums.size());
                            for (Album album : albums) {
                                result.add(factory.factory(album));
                            }
                            return result;
                        }
                        return CollectionUtils.emptyList();
                    }
                });
    }
}
