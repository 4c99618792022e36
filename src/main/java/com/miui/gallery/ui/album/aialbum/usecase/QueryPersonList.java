/*
 * Loads face albums for the AI album page as a hot use case. The constructor hands the user-thread
 * and UI-thread executors from RxGalleryExecutors to HotUseCase. buildFlowable queries face info
 * with the given limit and converts each emitted SuggestionData list into a FaceInfoList of
 * FaceItemAlbumViewBean entries. Unlike the cover-list use cases, it overrides buildFlowable
 * rather than buildUseCaseFlowable.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import com.miui.gallery.base_optimization.clean.HotUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.SuggestionData;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;
import com.miui.gallery.ui.album.main.viewbean.ai.FaceItemAlbumViewBean;
import com.miui.gallery.util.thread.RxGalleryExecutors;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * 查询人脸相册列表
 */
public class QueryPersonList extends HotUseCase<AIAlbumPageViewBean.FaceInfoList, Integer> {

    public AbstractAlbumRepository mAlbumRepository;

    public QueryPersonList(AbstractAlbumRepository albumRepository) {
        // Java requires the superclass call to come first, so the repository is assigned only
        // after the executors have been handed over.
        super(RxGalleryExecutors.getInstance().getUserThreadExecutor(), RxGalleryExecutors.getInstance().getUiThreadExecutor());

        mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<AIAlbumPageViewBean.FaceInfoList> buildFlowable(Integer limit) {
        return mAlbumRepository
                .queryFaceInfo(limit)
                .map(new Function<List<SuggestionData>, AIAlbumPageViewBean.FaceInfoList>() {
                    @Override
                    public AIAlbumPageViewBean.FaceInfoList apply(List<SuggestionData> suggestionDataList) throws Exception {
                        // Every emission from queryFaceInfo produces a fresh FaceInfoList presized
                        // to the input count. An empty result maps to an empty list, and the
                        // entries keep the order of the suggestions.
                        AIAlbumPageViewBean.FaceInfoList faceInfoList = new AIAlbumPageViewBean.FaceInfoList(suggestionDataList.size());
                        for (SuggestionData suggestionData : suggestionDataList) {
                            FaceItemAlbumViewBean tFaceItemAlbumViewBean = new FaceItemAlbumViewBean();
                            tFaceItemAlbumViewBean.mapping(suggestionData);
                            faceInfoList.add(tFaceItemAlbumViewBean);
                        }

                        return faceInfoList;
                    }
                });
    }
}
