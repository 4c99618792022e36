/*
 * Adapts one journey collection to the featured-list child item contract so it can be shown as a
 * JOURNEY entry. Most getters read through to the wrapped JourneyCollectionViewBean, while the id
 * comes from the caller-given index and the images from the cover path list. Equality covers
 * base-class state, index, collection and cover paths, but not collectionImageIaaCover, so two
 * items differing only in that compare equal.
 */
package com.miui.gallery.biz.journey.data.bean.viewbean

import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType

/**
 *  旅行合辑集合 item bean
 */
class JourneyCollectionFeaturedItemViewBean(
    private val index: Long,
    val collection: JourneyCollectionViewBean,
    private val collectionCoverPathList: List<String>,
    val collectionImageIaaCover: ImagePreferInfo?
) : BaseChildItemData() {

    override fun getId(): Long = index

    override fun getImages(): List<String> {
        // Returns a new list each call, so a caller that edits the result leaves the bean's own
        // cover paths unchanged.
        return collectionCoverPathList.toMutableList()
    }

    override fun getTitle(): String = collection.getTitle()

    override fun getSubTitle(): String = collection.getSubTitle()

    override fun getAlbumCoverId(): Long = collection.coverMediaId

    override fun getAlbumCoverPath(): String? = collection.getCoverPath()

    /**
     * The album name is the title, which is the collection's location.
     */
    override fun getAlbumName(): String = getTitle()

    override fun getAlbumId(): String = collection.localCollectionId

    override fun getServerId(): String? = collection.serverCollectionId

    override fun getItemType(): MultiItemType {
        return MultiItemType.JOURNEY
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Base-class equality must also hold before the own fields are compared.
        if (!super.equals(other)) return false

        other as JourneyCollectionFeaturedItemViewBean

        if (index != other.index) return false
        if (collection != other.collection) return false
        if (collectionCoverPathList != other.collectionCoverPathList) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the base hash and folds in the same three fields that equals compares, so
        // equal items hash alike.
        var result = super.hashCode()
        result = 31 * result + index.hashCode()
        result = 31 * result + collection.hashCode()
        result = 31 * result + collectionCoverPathList.hashCode()
        return result
    }

    override fun toString(): String {
        return "JourneyCollectionFeaturedItemViewBean(index=$index, collection=$collection, collectionCoverPathList=$collectionCoverPathList, collectionImageIaaCover=$collectionImageIaaCover)"
    }


}
