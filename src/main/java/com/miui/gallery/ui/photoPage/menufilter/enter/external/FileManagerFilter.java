/*
 * Runs the shared base rules, then re-enables photo rename and hides the favorite item, and
 * returns the base call's item-type filter unchanged.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.external;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class FileManagerFilter extends CommonExternalFilter {
    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        // This is called first so that the rename override below wins over the base class, which
        // turns rename off.
        MenuFilterController.IItemTypeFilter itemTypeFilter = super.filter(itemFilter, mediaItem);
        FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (photoRenameItem != null) {
            photoRenameItem.setSupport(true);
        }
        FilterResult favoriteItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
        if (favoriteItem != null) {
            // Favorite is hidden through visibility rather than support, the only such change in
            // this filter.
            favoriteItem.setVisible(false);
        }
        return itemTypeFilter;
    }
}
