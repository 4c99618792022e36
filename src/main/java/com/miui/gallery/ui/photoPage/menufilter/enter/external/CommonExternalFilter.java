/*
 * Base entry filter extended by the sibling filters. It marks photo rename unsupported and returns
 * the item-type filter FilterFactory picks for the media item, so subclasses call it first and
 * then change single items.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.external;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.FilterFactory;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class CommonExternalFilter implements MenuFilterController.IEnterFilter {


    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        FilterResult photoRenameItem = itemFilter.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        // A missing rename entry is skipped, not added.
        if (photoRenameItem != null) {
            photoRenameItem.setSupport(false);
        }
        return FilterFactory.getItemTypeFilter(mediaItem);
    }

}
