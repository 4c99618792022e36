/*
 * Applies the restrictions carried by ExtraParams to the menu-item map in place: a rename flag, a
 * bit mask of allowed operations, a copy flag, and a locked-and-secret mode that cuts the menu
 * down to a few items. The steps run in a fixed order, so the locked-and-secret step has the last
 * word on every item it touches. Each lookup skips a missing entry rather than adding one.
 */
package com.miui.gallery.ui.photoPage.menufilter.extra;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 公共的
 */
public class ExtraFilter implements MenuFilterController.IExtraFilter {
    @Override
    public void filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem
            mediaItem, ExtraParams extraParams) {
        // With no params there are no restrictions, and the map is left exactly as given.
        if (extraParams == null) {
            return;
        }
        // This only ever turns rename off; a true flag does not re-enable rename if an earlier
        // filter disabled it.
        if (!extraParams.isPhotoRenameAble()) {
            FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
            if (photoRenameItem != null) {
                photoRenameItem.setSupport(false);
            }
        }
        // The mask runs before the copy and locked checks; filterByMask shows which bits gate
        // which items.
        filterByMask(itemFilter, extraParams.getOperationMask());
        FilterResult copyItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.COPY_TO_CLIPBOARD);
        // Copy is disabled only when the params say so; a missing copy entry is simply skipped.
        if (!extraParams.isSupportCopy() && copyItem != null) {
            copyItem.setSupport(false);
        }

        // In locked-and-secret mode every item except LOOP and MULTIPLE is cleared, then FAVORITE,
        // DELETE, MORE and DETAILS are re-enabled when present. Because this runs after
        // filterByMask, those four end up supported even if the mask cleared them: for example, a
        // mask without bit 1 turns DELETE off, and this block turns it back on.
        if (extraParams.isStartWhenLockedAndSecret()) {
            itemFilter.forEach((menuItemType, filterResult) -> {
                // LOOP and MULTIPLE keep whatever support earlier steps gave them; they are
                // neither cleared nor forced on.
                if (menuItemType != PhotoPageMenuManager.MenuItemType.LOOP && menuItemType != PhotoPageMenuManager.MenuItemType.MULTIPLE) {
                    filterResult.setSupport(false);
                }
            });
            FilterResult favoriteItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
            if (favoriteItem != null) {
                favoriteItem.setSupport(true);
            }
            FilterResult deleteItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.DELETE);
            if (deleteItem != null) {
                deleteItem.setSupport(true);
            }
            FilterResult moreItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.MORE);
            if (moreItem != null) {
                moreItem.setSupport(true);
            }
            FilterResult detailsItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.DETAILS);
            if (detailsItem != null) {
                detailsItem.setSupport(true);
            }

        }


    }

    /**
     * Each bit tested below must be set in mask for its items to keep their current support. A
     * clear bit makes them unsupported, and a set bit never turns anything on. A mask of 0
     * therefore disables every item listed, and bits not tested here are ignored.
     */
    public final void filterByMask(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, long mask) {

        if (isUnSupportedOptions(mask, 4)) {
            FilterResult shareItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.SEND);
            if (shareItem != null) {
                shareItem.setSupport(false);
            }
        }

        // This one bit gates three items at once: EDIT, CORRECT_DOC and WATERMARK.
        if (isUnSupportedOptions(mask, 512)) {
            FilterResult editItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.EDIT);
            if (editItem != null) {
                editItem.setSupport(false);
            }
            FilterResult correctDocItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.CORRECT_DOC);
            if (correctDocItem != null) {
                correctDocItem.setSupport(false);
            }
            FilterResult watermarkItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.WATERMARK);
            if (watermarkItem != null) {
                watermarkItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 1048576)) {
            FilterResult favoriteItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
            if (favoriteItem != null) {
                favoriteItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 1)) {
            FilterResult deleteItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.DELETE);
            if (deleteItem != null) {
                deleteItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 32)) {
            FilterResult setWallPaperItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.SET_WALLPAPER);
            if (setWallPaperItem != null) {
                setWallPaperItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 256)) {
            FilterResult downLoadOriginalItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.DOWNLOAD_ORIGINAL);
            if (downLoadOriginalItem != null) {
                downLoadOriginalItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 2048)) {
            FilterResult setSlideWallpaperItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.SET_SLIDE_WALLPAPER);
            if (setSlideWallpaperItem != null) {
                setSlideWallpaperItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 4096)) {
            FilterResult setVideoWallpaperItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.SET_VIDEO_WALLPAPER);
            if (setVideoWallpaperItem != null) {
                setVideoWallpaperItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 16384)) {
            FilterResult playSlideShowItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PLAY_SLIDESHOW);
            if (playSlideShowItem != null) {
                playSlideShowItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 32768)) {
            FilterResult saveItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.SAVE);
            if (saveItem != null) {
                saveItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 65536)) {
            FilterResult addToAlbumItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
            if (addToAlbumItem != null) {
                addToAlbumItem.setSupport(false);
            }
        }
        // Bits 65536 and 262144 both act on ADD_CLOUD. The first clears its support, while this
        // one only clears its add-to-secret option, so the item can stay supported with that
        // option off.
        if (isUnSupportedOptions(mask, 262144)) {
            FilterResult addToAlbumItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
            if (addToAlbumItem != null) {
                addToAlbumItem.setSupportAddSecret(false);
            }
        }
        if (isUnSupportedOptions(mask, 524288)) {
            FilterResult removeSecretItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.REMOVE_SECRET);
            if (removeSecretItem != null) {
                removeSecretItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 2097152)) {
            FilterResult detailsItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.DETAILS);
            if (detailsItem != null) {
                detailsItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 4194304)) {
            FilterResult ocrItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.OCR);
            if (ocrItem != null) {
                ocrItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 8388608)) {
            FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
            if (photoRenameItem != null) {
                photoRenameItem.setSupport(false);
            }
        }
        if (isUnSupportedOptions(mask, 16777216)) {
            FilterResult toPdfItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.TO_PDF);
            if (toPdfItem != null) {
                toPdfItem.setSupport(false);
            }
        }

    }

    /**
     * Returns true when no bit of subOptions is set in options; subOptions widens from int to long
     * before the AND. For example, options 516 (4 + 512) with subOptions 512 gives 512, so false,
     * while with subOptions 1 it gives 0, so true.
     */
    public final boolean isUnSupportedOptions(long options, int subOptions) {
        return (options & subOptions) == 0;
    }
}
