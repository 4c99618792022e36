package com.miui.gallery.biz.journey.data.bean.viewbean

import com.miui.gallery.card.ui.mediaCollection.MediaCollectionBean

/**
 *    旅行合辑 数据bean
 */
data class JourneyDetailViewBean(
    val collectionLocalId: String,
    val collectionSeverId: String?,
    val collectionTitle: String,
    private val startTime: Long,
    private val endTime: Long,
    val memberList: List<JourneyDetailMemberItemViewBean>
) : MediaCollectionBean() {

    init {
        // The base's public fields, which Kotlin callers read by name, hold what the getters below give.
        name = collectionTitle
        subTitle = getSubTitle()
    }

    override fun getName(): String = collectionTitle

    /**
     * Built anew on each call from the shared rules. An endTime below 1 gives the start month
     * alone.
     */
    override fun getSubTitle(): String {
        return  JourneyCollectionViewBean.getJourneySubTitle(startTime, endTime)
    }

    override fun getMediaList(): List<JourneyDetailMemberItemViewBean> = memberList

}
