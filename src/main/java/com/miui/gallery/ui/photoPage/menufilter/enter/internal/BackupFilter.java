/*
 * Disables every menu item, then hands off to the internal base filter for the item-type filter.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.internal;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class BackupFilter extends CommonInternalFilter {
    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {

        // Only support is cleared; entries stay in the map and their visibility is untouched.
        itemFilter.forEach((menuItemType, filterResult) -> {
            filterResult.setSupport(false);
        });
        return super.filter(itemFilter, mediaItem);
    }
}
