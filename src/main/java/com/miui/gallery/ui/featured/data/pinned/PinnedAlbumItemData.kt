/*
 * Holds one pinned album for the featured screen, exposing its local and server ids, cover id,
 * pinned type and name through the BaseChildItemData getters, and reporting STICKY as its item
 * type. equals and hashCode both combine the parent's result with the same five fields, so equal
 * items always hash alike.
 */
package com.miui.gallery.ui.featured.data.pinned

import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType

class PinnedAlbumItemData : BaseChildItemData() {
    /**
     * 本地id
     */
    var localCollectionId: String = ""

    /**
     * 服务器Id
     */
    var mServerCollectionId: String? = ""

    var mCoverId: Long = 0

    var mType: Int = 0

    var mName = ""

    override fun getAlbumCoverId(): Long {
        return mCoverId
    }

    override fun getAlbumCoverPath(): String {
        // Reads the first images entry as a String, and falls back to an empty path when the list
        // is null or empty.
        if (super.getImages().isNullOrEmpty()) {
            return ""
        }
        return images[0] as String
    }

    override fun getAlbumName(): String {
        return mName
    }

    override fun getAlbumId(): String {
        return localCollectionId
    }

    override fun getServerId(): String? {
        return mServerCollectionId
    }

    /**
     * @return 返回这个元素的类型
     */
    override fun getItemType(): MultiItemType {
        return MultiItemType.STICKY
    }

    fun getPinnedAlbumType(): Int {
        return mType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a subclass instance with identical fields is still unequal.
        if (other?.javaClass != PinnedAlbumItemData::class.java) return false
        if (!super.equals(other)) return false

        other as PinnedAlbumItemData

        if (this.localCollectionId != other.localCollectionId ||
            this.mServerCollectionId != other.mServerCollectionId ||
            this.mCoverId != other.mCoverId ||
            this.mType != other.mType ||
            this.mName != other.mName
        ) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + localCollectionId.hashCode()
        result = 31 * result + (mServerCollectionId?.hashCode() ?: 0)
        result = 31 * result + mCoverId.hashCode()
        result = 31 * result + mType
        result = 31 * result + mName.hashCode()
        return result
    }

}
