/*
 * Decides which entries of an album's popup menu are visible. setMenuItemShowAndHide first maps
 * the album to a pin type with getPinType. It then asks PinnedOperationManager whether that type
 * can be unpinned and whether the album is already pinned, and uses the answers to toggle the pin
 * and unpin items. Rename, cover, delete, hide and card-license items go through prepareMenuItem,
 * with canEnableRename and canEnableReplaceAlbumCover supplying the rules. Items are looked up by
 * id in the given PopupMenu's menu, such as one built from the resource prepareMenuRes returns.
 */
package com.miui.gallery.ui.album.main.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.cache.AlbumCacheManager;

import miuix.appcompat.widget.PopupMenu;

public class AlbumMaskMenuHelper {
    public static int getPinType(Album album) {
        return getPinType(album.getAlbumId(), album.getServerId());
    }

    /**
     * The checks run in a fixed order and the first match wins, so an album matching several tests
     * gets the earlier code; one matching none falls back to 4. The home test is tried with the
     * server id and again with the album id as a string.
     */
    public static int getPinType(long albumId, String serverId) {
        if (Album.isVideoAlbum(albumId)) {
            return 2;
        }
        if (Album.isFavoritesAlbum(albumId)) {
            return 5;
        }
        if (Album.isCameraAlbum(serverId)) {
            return 1;
        }
        if (Album.isScreenshotsRecorders(albumId) || Album.isScreenshotsAlbum(serverId)) {
            return 3;
        }
        if (Album.isHomeAlbum(serverId) || Album.isHomeAlbum(String.valueOf(albumId))) {
            return 17;
        }
        if (Album.isShareAlbum(albumId)) {
            return 16;
        } else if (Album.isOtherAlbums(albumId)) {
            // add others
            return 8;
        } else if (Album.isCardLicenseAlbum(albumId)) {
            return 18;
        }
        return 4;
    }

    public static void setMenuItemShowAndHide(PopupMenu albumsPopMenu, Album album) {
        // Does nothing when either argument is null.
        if (albumsPopMenu == null || album == null) {
            return;
        }
        int pinType = AlbumMaskMenuHelper.getPinType(album);
        boolean isPinned = PinnedOperationManager.Companion.isAlbumPinned(pinType, String.valueOf(album.getAlbumId()));
        MenuItem unpinAlbumMenuItem = albumsPopMenu.getMenu().findItem(R.id.unpin_from_collection);
        MenuItem pinAlbumMenuItem = albumsPopMenu.getMenu().findItem(R.id.pin_to_collection);
        // If the pin type cannot be unpinned, both the pin and unpin entries are hidden whatever
        // the pinned state; otherwise exactly one of them shows, chosen by isPinned.
        if (!PinnedOperationManager.getInstance().canUnpin(pinType, album.getServerId())) {
            unpinAlbumMenuItem.setVisible(false);
            pinAlbumMenuItem.setVisible(false);
        } else if (isPinned) {
            unpinAlbumMenuItem.setVisible(true);
            pinAlbumMenuItem.setVisible(false);
        } else {
            unpinAlbumMenuItem.setVisible(false);
            pinAlbumMenuItem.setVisible(true);
        }
        // When true, the general branch hides the delete and hide entries; it is true for system
        // albums, albums the cache manager reports hidden, and screen-recorder albums.
        boolean showDeleteAlbum = album.isSystemAlbum() || AlbumCacheManager.getInstance().isHidden(album.getAlbumId()) || album.isScreenRecorderAlbum();
        // Rename is set before the branches so that the card-license branch can force it off
        // afterwards.
        prepareMenuItem(albumsPopMenu.getMenu(), R.id.edit_album_name, canEnableRename(album));
        if (Album.isCardLicenseAlbum(album.getAlbumId())) {
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.edit_album_name, false); // Card license album is not editable
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.change_album_cover, false); // Card license album is not editable
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.delete_album, false); // Card license album is not editable
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.hide_album, false);
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.card_license_operation_close, true);
        } else if (album.isShareAlbum()) {
            // shared album condition
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.change_album_cover, true);
            // Shared albums ignore showDeleteAlbum; delete shows only when the album is not home,
            // not hidden and not flagged by isOtherShareAlbum.
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.delete_album, !album.isHomeAlbum() && !album.isHiddenAlbum() && !album.isOtherShareAlbum());
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.hide_album, !album.isHiddenAlbum() && !album.isBabyAlbum());
        } else {
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.delete_album, !showDeleteAlbum && !album.isOtherShareAlbum());
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.hide_album, !showDeleteAlbum && !album.isBabyAlbum());
            prepareMenuItem(albumsPopMenu.getMenu(), R.id.change_album_cover, canEnableReplaceAlbumCover(album));
        }
    }

    /**
     * Sets visibility rather than enabled state, and returns the item, or null when the menu or
     * the id is missing, so absent items are skipped quietly.
     */
    public static MenuItem prepareMenuItem(Menu menu, int menuId, boolean enable) {
        if (menu == null) {
            return null;
        }
        MenuItem item = menu.findItem(menuId);
        if (item == null) {
            return null;
        }
        // Calls setVisible only when the item is not already in the wanted state.
        if (item.isVisible() != enable) {
            item.setVisible(enable);
        }
        return item;
    }

    public static boolean canEnableRename(Album album) {
        if (album == null) {
            return false;
        }
        // All five flags must be false; for example, a writable album that
        // isManualRenameRestricted reports still returns false.
        return !album.isSystemAlbum() && !album.albumUnwriteable() && !album.isOtherShareAlbum()
                && !album.isManualRenameRestricted() && !album.isRubbishAlbum();
    }

    public static boolean canEnableReplaceAlbumCover(Album album) {
        // Null yields false; the two server ids compared as strings also turn cover replacement
        // off.
        return album != null && !album.isScreenRecorderAlbum() && !album.isRubbishAlbum() && !album.isOtherShareAlbum()
                && !String.valueOf(1000L).equals(album.getServerId()) && !String.valueOf(-2147483643L).equals(album.getServerId());
    }

    public static int prepareMenuRes() {
        return R.menu.featured_default_album_menu;
    }
}
