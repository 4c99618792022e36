/*
 * Builds the tags section of the AI album page, wrapped in Optional. Both query paths read from an
 * AIAlbumModelImpl that the constructor creates from the app's Android context. One overload takes
 * only a limit, and the other takes a RequestBean carrying media type, MIME-type filter and limit.
 * Both map each SuggestionData list into a TagList of TagsAlbumItemViewBean entries, one per
 * suggestion, in input order.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.app.base.BaseUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.datalayer.repository.album.ai.AIAlbumModelImpl;
import com.miui.gallery.model.dto.SuggestionData;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;
import com.miui.gallery.ui.album.aialbum.viewbean.TagsAlbumItemViewBean;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Optional;

/**
 * 查询Tags相册列表
 */
public class QueryTagsCoverList extends BaseUseCase<Optional<AIAlbumPageViewBean.TagList>, Integer> {
    public final AbstractAlbumRepository mAlbumRepository;
    /**
     * Created once per use-case instance, this model is the source that both buildUseCaseFlowable
     * overloads query.
     */
    public AIAlbumModelImpl mAIAlbumDataModel;

    public QueryTagsCoverList(AbstractAlbumRepository albumRepository) {
        this.mAlbumRepository = albumRepository;
        mAIAlbumDataModel = new AIAlbumModelImpl(GalleryApp.sGetAndroidContext());
    }

    @Override
    public Flowable<Optional<AIAlbumPageViewBean.TagList>> buildUseCaseFlowable(Integer limit) {
        return mAIAlbumDataModel
                .queryTagsAlbum(limit)
                .map(new Function<List<SuggestionData>, Optional<AIAlbumPageViewBean.TagList>>() {
                    @Override
                    public Optional<AIAlbumPageViewBean.TagList> apply(List<SuggestionData> suggestionDataList) throws Exception {
                        AIAlbumPageViewBean.TagList tagsList = new AIAlbumPageViewBean.TagList(suggestionDataList.size());
                        for (SuggestionData suggestionData : suggestionDataList) {
                            TagsAlbumItemViewBean locationViewBean = new TagsAlbumItemViewBean();
                            locationViewBean.mapping(suggestionData);
                            tagsList.add(locationViewBean);
                        }

                        // tagsList is never null here, so the Optional is always present. A
                        // consumer that checks isPresent still receives a TagList, with zero items
                        // when nothing matched.
                        return Optional.ofNullable(tagsList);
                    }
                });
    }

    /**
     * This overload is not an override. It takes a RequestBean and forwards its fields to
     * queryTagsAlbum in the order mediaType, filterMimeTypes, limit. A null requestBean fails on
     * the first field access.
     */
    public Flowable<Optional<AIAlbumPageViewBean.TagList>> buildUseCaseFlowable(RequestBean requestBean) {
        return mAIAlbumDataModel
                .queryTagsAlbum(requestBean.mediaType, requestBean.filterMimeTypes, requestBean.limit)
                .map(new Function<List<SuggestionData>, Optional<AIAlbumPageViewBean.TagList>>() {
                    @Override
                    public Optional<AIAlbumPageViewBean.TagList> apply(List<SuggestionData> suggestionDataList) throws Exception {
                        AIAlbumPageViewBean.TagList tagsList = new AIAlbumPageViewBean.TagList(suggestionDataList.size());
                        for (SuggestionData suggestionData : suggestionDataList) {
                            TagsAlbumItemViewBean locationViewBean = new TagsAlbumItemViewBean();
                            locationViewBean.mapping(suggestionData);
                            tagsList.add(locationViewBean);
                        }

                        // The mapping matches the limit-only overload, so both paths give the same
                        // bean shape for the same suggestions.
                        return Optional.ofNullable(tagsList);
                    }
                });
    }

    /**
     * Holds the parameters for the filtered tag query. The limit-only constructor leaves mediaType
     * at -1 and filterMimeTypes null, so new RequestBean(20) passes -1, null and 20 to
     * queryTagsAlbum.
     */
    public static class RequestBean {
        public int mediaType = -1;
        public String[] filterMimeTypes;
        public int limit;

        public RequestBean(int limit) {
            this.limit = limit;
        }

        public RequestBean(int mediaType, String[] mimeTypes, int limit) {
            this.mediaType = mediaType;
            this.filterMimeTypes = mimeTypes;
            this.limit = limit;
        }
    }
}
