/*
 * Fills the menu list for a pinned item and shows it as a popup. Three cases pick the entries: no
 * matching album, a restricted album, or an ordinary album. Each case adds pin, title and cover
 * entries in that order. Restricted and ordinary albums also add delete and hide entries, and
 * card-license albums get an extra close entry.
 */
package com.miui.gallery.pinned.view

import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.model.dto.Album
import com.miui.gallery.pinned.utils.ChildCloseCardLicenseMenuInfo
import com.miui.gallery.pinned.utils.ChildCoverMenuInfo
import com.miui.gallery.pinned.utils.ChildDeleteMenuInfo
import com.miui.gallery.pinned.utils.ChildHideMenuInfo
import com.miui.gallery.pinned.utils.ChildMenuInterface
import com.miui.gallery.pinned.utils.ChildPinnedMenuInfo
import com.miui.gallery.pinned.utils.ChildTitleMenuInfo
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.util.ResourceUtils

fun GalleryPinnedGridPageView.onBeforeDragItemStartMenu(
    album: Album?,
    menuInfos: MutableList<ChildMenuInterface>,
    viewHolder: RecyclerView.ViewHolder,
    focusPinned: PinnedCollections,
    position: Int
) {
    // With no album row, only pin, a title entry built with false, and a cover entry are added;
    // delete and hide are left out.
    if (album == null) {
        menuInfos.add(ChildPinnedMenuInfo(true, true))
        menuInfos.add(ChildTitleMenuInfo(false))
        menuInfos.add(
            ChildCoverMenuInfo(
                true,
                ResourceUtils.getString(R.string.featured_change_album_cover)
            )
        )
    } else if (album.isSystemAlbum
        || album.isOtherShareAlbum
        || album.isBabyAlbum
        || album.albumUnwriteable()
        || album.isManualRenameRestricted
    ) {
        // Restricted albums: unpin, rename, delete and hide depend on the album kind
        val isUnPin = PinnedOperationManager.getInstance()
            .canUnpin(focusPinned.type, album.serverId)
        menuInfos.add(ChildPinnedMenuInfo(isUnPin, true))
        // Example: a baby album that is not someone else's share gives true, and a home album
        // gives true whatever its other flags.
        val isShowMoveUp = (!album.isOtherShareAlbum && album.isBabyAlbum) || album.isHomeAlbum
        menuInfos.add(ChildTitleMenuInfo(isShowMoveUp))

        val changeCoverMenuInfo = ChildCoverMenuInfo(
            true,
            ResourceUtils.getString(R.string.featured_change_album_cover)
        )
        menuInfos.add(changeCoverMenuInfo)

        // Delete is enabled for the user's own baby albums that are not the home album, or for
        // creative albums; a plain system album gives false.
        menuInfos.add(
            ChildDeleteMenuInfo(
                (!album.isOtherShareAlbum && album.isBabyAlbum && !album.isHomeAlbum)
                        || album.albumType == Album.AlbumType.CREATIVE,
                ResourceUtils.getString(R.string.delete)
            )
        )
        // Because && binds tighter than ||, this reads as (other share and not baby) or creative.
        menuInfos.add(
            ChildHideMenuInfo(
                album.isOtherShareAlbum && !album.isBabyAlbum
                        || album.albumType == Album.AlbumType.CREATIVE,
                ResourceUtils.getString(R.string.operation_hide)
            )
        )

        // Card-license albums turn off the cover entry already in the list by changing it in
        // place, then append a close entry after hide.
        if (album.isCardLicenseAlbum) {
            changeCoverMenuInfo.isSupport = false
            menuInfos.add(
                ChildCloseCardLicenseMenuInfo(
                    true,
                    ResourceUtils.getString(R.string.card_license_operation_close)
                )
            )
        }
    } else {
        menuInfos.add(ChildPinnedMenuInfo(true, true))

        menuInfos.add(
            ChildTitleMenuInfo(
                true,
                ResourceUtils.getString(R.string.editor_gallery_title)
            )
        )
        menuInfos.add(
            ChildCoverMenuInfo(
                true,
                ResourceUtils.getString(R.string.featured_change_album_cover)
            )
        )
        // Ordinary albums allow delete unless they are the home album.
        menuInfos.add(
            ChildDeleteMenuInfo(
                !album.isHomeAlbum,
                ResourceUtils.getString(R.string.delete)
            )
        )
        menuInfos.add(
            ChildHideMenuInfo(
                true,
                ResourceUtils.getString(R.string.operation_hide)
            )
        )
    }

    // The popup is shown in every case, only after the list is complete.
    showPopupWindow(viewHolder, focusPinned, position, galleryPinnedFragment, menuInfos)
}
