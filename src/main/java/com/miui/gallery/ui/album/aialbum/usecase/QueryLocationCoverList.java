/*
 * Builds the location section of the AI album page from the repository's location albums. The
 * Integer argument goes unchanged to queryLocationsAlbum as its limit. Each emitted list of
 * SuggestionData becomes a LocationList holding one LocationAndTagsAlbumItemViewBean per entry, in
 * input order.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import com.miui.gallery.app.base.BaseUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.SuggestionData;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;
import com.miui.gallery.ui.album.aialbum.viewbean.LocationAndTagsAlbumItemViewBean;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

public class QueryLocationCoverList extends BaseUseCase<AIAlbumPageViewBean.LocationList, Integer> {
    /**
     * Final, so the repository is fixed at construction and every flowable this use case builds
     * queries the same source.
     */
    public final AbstractAlbumRepository mAlbumRepository;

    public QueryLocationCoverList(AbstractAlbumRepository albumRepository) {
        this.mAlbumRepository = albumRepository;
    }

    @Override
    public Flowable<AIAlbumPageViewBean.LocationList> buildUseCaseFlowable(Integer limit) {
        return mAlbumRepository
                .queryLocationsAlbum(limit)
                .map(new Function<List<SuggestionData>, AIAlbumPageViewBean.LocationList>() {
                    @Override
                    public AIAlbumPageViewBean.LocationList apply(List<SuggestionData> suggestionDataList) throws Exception {
                        // Capacity matches the input count: for example, three suggestions give a
                        // list presized to three that ends up with three beans, while an empty
                        // input gives an empty LocationList.
                        AIAlbumPageViewBean.LocationList locationList = new AIAlbumPageViewBean.LocationList(suggestionDataList.size());
                        for (SuggestionData suggestionData : suggestionDataList) {
                            LocationAndTagsAlbumItemViewBean locationViewBean = new LocationAndTagsAlbumItemViewBean();
                            locationViewBean.mapping(suggestionData);
                            locationList.add(locationViewBean);
                        }

                        return locationList;
                    }
                });
    }
}
