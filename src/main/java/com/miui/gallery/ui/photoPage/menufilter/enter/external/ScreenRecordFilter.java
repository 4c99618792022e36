/*
 * Behaves like CameraFilter: the base rules run, photo rename is switched back on, and the base
 * call's item-type filter is returned.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.external;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 录屏
 */
public class ScreenRecordFilter extends CommonExternalFilter {

    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        // Order matters because the superclass sets rename unsupported, so re-enabling it must
        // come after the call.
        MenuFilterController.IItemTypeFilter itemTypeFilter = super.filter(itemFilter, mediaItem);
        FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (photoRenameItem != null) {
            photoRenameItem.setSupport(true);
        }
        return itemTypeFilter;
    }
}
