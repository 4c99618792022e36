/*
 * Applies the shared base rules, then switches photo rename back on; the item-type filter returned
 * is the one the superclass chose for the media item.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.external;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class CameraFilter extends CommonExternalFilter {
    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        // The super call must come first because it marks rename unsupported, and the lines below
        // override that.
        MenuFilterController.IItemTypeFilter itemTypeFilter = super.filter(itemFilter, mediaItem);
        FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (photoRenameItem != null) {
            photoRenameItem.setSupport(true);
        }
        return itemTypeFilter;
    }
}
