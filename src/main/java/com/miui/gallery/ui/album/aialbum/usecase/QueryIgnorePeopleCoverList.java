/*
 * Turns the repository's person query for a given suggestion type into a face list for the AI
 * album page. buildUseCaseFlowable calls queryPersons with the type and true, then maps each
 * emitted PeopleItem list into a FaceList of PeopleFaceAlbumViewBean entries, one per item and in
 * the same order.
 */
package com.miui.gallery.ui.album.aialbum.usecase;

import com.miui.gallery.app.base.BaseUseCase;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.ui.album.aialbum.viewbean.AIAlbumPageViewBean;
import com.miui.gallery.ui.album.main.viewbean.ai.PeopleFaceAlbumViewBean;
import com.miui.gallery.util.face.PeopleItem;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

public class QueryIgnorePeopleCoverList extends BaseUseCase<AIAlbumPageViewBean.FaceList, Integer> {
    public AbstractAlbumRepository mAlbumRepository;

    public QueryIgnorePeopleCoverList(AbstractAlbumRepository mAlbumRepository) {
        this.mAlbumRepository = mAlbumRepository;
    }


    @Override
    public Flowable<AIAlbumPageViewBean.FaceList> buildUseCaseFlowable(Integer suggestionType) {
        return mAlbumRepository
                .queryPersons(suggestionType, true)
                .map(new Function<List<PeopleItem>, AIAlbumPageViewBean.FaceList>() {
                    @Override
                    public AIAlbumPageViewBean.FaceList apply(List<PeopleItem> peopleItemList) throws Exception {
                        // The list is sized from the input, so an empty list yields an empty
                        // FaceList. The input must be non-null because size() is called on it
                        // first. Each item gets its own new bean through mapping, so no bean is
                        // shared between items.
                        AIAlbumPageViewBean.FaceList faceList = new AIAlbumPageViewBean.FaceList(peopleItemList.size());
                        for (PeopleItem tPeopleItem : peopleItemList) {
                            PeopleFaceAlbumViewBean tPeopleFaceAlbumViewBean = new PeopleFaceAlbumViewBean();
                            tPeopleFaceAlbumViewBean.mapping(tPeopleItem);
                            faceList.add(tPeopleFaceAlbumViewBean);
                        }
                        return faceList;
                    }
                });
    }
}
