/*
 * Declares the queries the journey screens use to load journey collections, one journey's details
 * and members, and featured items, returned as view beans; only the first query returns nothing.
 */
package com.miui.gallery.biz.journey.data.repository

import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionFeaturedItemViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyCollectionViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyMemberViewBean
import com.miui.gallery.picker.helper.PickViewModel

interface IJourneyCollectionRepository {

    fun queryAllJourneyIaaCrop()

    /**
     * With all defaults, index is 0 and local media must be queried; the list view model passes
     * only pickViewModel.
     */
    fun queryAllJourneyCollections(index: Int = 0, mustQueryLocalMedia: Boolean = true, pickViewModel: PickViewModel? = null): List<JourneyCollectionViewBean>

    fun queryJourneyDetailInfo(collectionId: String): JourneyDetailViewBean?

    fun queryJourneyMembersByCollectionId(collectionId: String): List<JourneyMemberViewBean>

    fun queryJourneyCollectionFeaturedItems(count: Int, isVertical: Boolean,pickViewModel: PickViewModel?): List<JourneyCollectionFeaturedItemViewBean>
}
