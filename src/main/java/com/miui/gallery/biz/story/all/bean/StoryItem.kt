/*
 * Adapts a story Card and its cover details into one item that both a multi-type list and a
 * blended text layout can read. Title, subtitle, album name and both ids come from the card, while
 * the cover, show type and text configs come from the constructor. Equality and hashing combine
 * the parent's result with every constructor value and mediaCount, so two items match only when
 * all of these agree.
 */
package com.miui.gallery.biz.story.all.bean

import android.net.Uri
import com.miui.gallery.card.Card
import com.miui.gallery.gallerywidget.recommend.effect.SubtitleConfig
import com.miui.gallery.gallerywidget.recommend.effect.TitleConfig
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.widget.BlendTextLayout

class StoryItem(
    val card: Card,
    private val coverId: Long,
    val coverPath: String?,
    private val isSynced: Boolean,
    val segmentPath: String?,
    val type: BlendTextLayout.ShowType,
    private val titleConfig: TitleConfig,
    private val subtitleConfig: SubtitleConfig
) : BaseChildItemData(), BlendTextLayout.IBlendData {

    /**
     * Mutable and set after construction, yet part of equals and hashCode, so changing it on an
     * item held in a hash-based collection changes that item's hash.
     */
    var mediaCount = 0

    override fun getItemType(): MultiItemType = MultiItemType.TIME
    override fun getTitle(): String = card.title
    override fun getSubTitle(): String = card.description

    override fun getShowType(): BlendTextLayout.ShowType = type
    override fun getShowTitle(): TitleConfig = titleConfig
    override fun getShowSubtitle(): SubtitleConfig = subtitleConfig

    override fun getAlbumId(): String = card.rowId.toString()

    override fun getId(): Long = card.rowId

    /**
     * A cloud download Uri is built from coverId only when isSynced is true; otherwise the result
     * is null.
     */
    fun getCoverDownloadUri(): Uri? {
        return if (isSynced) {
            CloudUriAdapter.getDownloadUri(coverId)
        } else {
            null
        }
    }

    override fun getAlbumCoverId(): Long = coverId

    /**
     * A null coverPath becomes an empty string, since this override returns a non-null String.
     */
    override fun getAlbumCoverPath(): String = coverPath ?: ""

    /**
     * A null serverId on the card becomes an empty string.
     */
    override fun getServerId(): String = card.serverId?.toString() ?: ""

    override fun getAlbumName(): String = card.title

    /**
     * True only when type is CENTER_TOP; every other show type gives false.
     */
    fun showSegment(): Boolean = type == BlendTextLayout.ShowType.CENTER_TOP

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Parent equality is checked before any StoryItem field, just as hashCode starts from
        // super.hashCode().
        if (!super.equals(other)) return false
        other as StoryItem
        if (card != other.card) return false
        if (coverId != other.coverId) return false
        if (coverPath != other.coverPath) return false
        if (isSynced != other.isSynced) return false
        if (segmentPath != other.segmentPath) return false
        if (type != other.type) return false
        if (titleConfig != other.titleConfig) return false
        if (subtitleConfig != other.subtitleConfig) return false
        return mediaCount == other.mediaCount
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + card.hashCode()
        result = 31 * result + coverId.hashCode()
        result = 31 * result + (coverPath?.hashCode() ?: 0)
        result = 31 * result + isSynced.hashCode()
        result = 31 * result + (segmentPath?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + titleConfig.hashCode()
        result = 31 * result + subtitleConfig.hashCode()
        result = 31 * result + mediaCount.hashCode()
        return result
    }

    /**
     * mediaCount is not printed, although equals compares it.
     */
    override fun toString(): String {
        return "StoryItem(card=$card, coverId=$coverId, coverPath=$coverPath, isSynced=$isSynced, " +
            "segmentPath=$segmentPath, type=$type, titleConfig=$titleConfig, subtitleConfig=$subtitleConfig)"
    }

}
