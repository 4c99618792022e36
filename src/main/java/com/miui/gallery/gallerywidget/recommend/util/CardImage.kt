/*
 * Holds one recommended image's identity and crop region, plus card metadata copied onto it later.
 * equals, hashCode and toString use only the constructor values, so the fields set by either fill
 * method never change how instances compare.
 */
package com.miui.gallery.gallerywidget.recommend.util

import android.graphics.RectF
import com.miui.gallery.card.Card

class CardImage(
    val imageId: Long,
    val imageSha1: String,
    val width: Int,
    val height: Int,
    val orientation: Int,
    val filePath: String,
    var cropRegion: RectF,
) {
    /**
     * Like the card fields below, widgetId is left out of equals and hashCode, and only
     * fillCardData sets it.
     */
    var widgetId: Int = 0
        private set
    /**
     * 以下属性不参与 equals 和 hashCode
     */
    var cardId: Long = 0
        private set
    var title: String = ""
        private set
    var description: String = ""
        private set
    var scenarioId: Int = 0
        private set
    var recordStartTime: Long = 0
        private set

    var mamlId: String = ""
        private set

    /**
     * Copies the card fields and the widget id. A null title or description becomes an empty
     * string, and mamlId keeps its earlier value.
     */
    fun fillCardData(widgetId: Int, card: Card) {
        this.widgetId = widgetId
        this.cardId = card.rowId
        this.title = card.title ?: ""
        this.description = card.description ?: ""
        this.scenarioId = card.scenarioId
        this.recordStartTime = card.recordStartTime
    }

    /**
     * Makes the same copy as fillCardData but records mamlId instead, so widgetId keeps its
     * earlier value.
     */
    fun fillCardDataForMaml(mamlId: String, card: Card) {
        this.mamlId = mamlId
        this.cardId = card.rowId
        this.title = card.title ?: ""
        this.description = card.description ?: ""
        this.scenarioId = card.scenarioId
        this.recordStartTime = card.recordStartTime
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardImage) return false

        if (imageId != other.imageId) return false
        if (imageSha1 != other.imageSha1) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (orientation != other.orientation) return false
        if (filePath != other.filePath) return false
        // cropRegion is a var and is compared by value, so reassigning it changes both equality
        // and the hash.
        if (cropRegion != other.cropRegion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageId.hashCode()
        result = 31 * result + imageSha1.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + orientation.hashCode()
        result = 31 * result + filePath.hashCode()
        result = 31 * result + cropRegion.hashCode()
        return result
    }

    override fun toString(): String {
        return "CardImage(imageId=$imageId, imageSha1=$imageSha1, width=$width, height=$height, orientation=$orientation, filePath=$filePath, cropRegion=$cropRegion)"
    }
}
