/*
 * Maps a list view type to the child item that renders it. In pick mode most types get a
 * PickAlbumsChildItem for that type, with STICKY and MORE as exceptions; otherwise each type has
 * its own item, and people-and-pets and photo albums also choose by layout.
 */
package com.miui.gallery.ui.featured.items

import com.miui.gallery.ui.featured.base.BaseChildItem
import com.miui.gallery.ui.featured.items.album.PadPhotoAlbumChildGridItem
import com.miui.gallery.ui.featured.items.album.PhonePhotoAlbumChildGridItem
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseBuildUtil

object FeaturedChildItemFactory {
    fun createChildItem(
        viewType: Int,
        isHorizontalSpan: Boolean,
        isPick: Boolean,
        isGroup: Boolean
    ): BaseChildItem {
        return when (viewType) {
            MultiItemType.TODAY_OF_YEAR.type -> if (isPick) PickAlbumsChildItem(MultiItemType.TODAY_OF_YEAR) else ThatYearTodayChildItem()
            MultiItemType.STICKY.type -> if (isPick) PickStickyAlbumChildItem() else StickyAlbumsChildItem()
            MultiItemType.PEOPLE_AND_PETS.type -> if (isPick) PickAlbumsChildItem(
                MultiItemType.PEOPLE_AND_PETS
            ) else {
                // For example isGroup false with isHorizontalSpan true gives the single-row item;
                // any group, or a non-horizontal span, gives the group item.
                if (isGroup || !isHorizontalSpan) {
                    PeopleAndPetsGroupChildItem()
                } else {
                    PeopleAndPetsChildItem()
                }
            }
            MultiItemType.PHOTO_ALBUM.type -> if (isPick) {
                PickAlbumsChildItem(MultiItemType.PHOTO_ALBUM)
            } else {
                // A horizontal span or BaseBuildUtil.isPad selects the pad grid; only a
                // non-horizontal span on a non-pad device gets the phone grid.
                if (isHorizontalSpan || BaseBuildUtil.isPad()) {
                    PadPhotoAlbumChildGridItem()
                } else {
                    PhonePhotoAlbumChildGridItem()
                }
            }

            MultiItemType.JOURNEY.type -> if (isPick) PickAlbumsChildItem(MultiItemType.JOURNEY) else JourneyChildItem()
            MultiItemType.TIME.type -> if (isPick) PickAlbumsChildItem(MultiItemType.TIME) else TimeChildItem()
            MultiItemType.CREATION.type -> if (isPick) PickAlbumsChildItem(MultiItemType.CREATION) else CreationChildItem()
            // MoreChildItem takes isPick itself; any unlisted view type falls back to
            // ThatYearTodayChildItem, even in pick mode.
            MultiItemType.MORE.type -> MoreChildItem(isPick)
            else -> ThatYearTodayChildItem()
        }
    }
}
