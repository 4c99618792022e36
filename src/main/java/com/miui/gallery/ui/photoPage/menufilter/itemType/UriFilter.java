/*
 * Limits a URI item's menu to details, save and more. After the base rules run, every entry's
 * support is cleared and only those three are set back to supported when they are present in the
 * map.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class UriFilter extends BaseItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        MenuFilterController.IExtraFilter filter = super.filter(resultMap, currentItem);
        // Because this clearing runs after super, the base rules matter here only through the
        // enable and visible flags, which this loop does not touch.
        resultMap.forEach((type, result) -> {
            result.setSupport(false);
        });

        FilterResult details = resultMap.get(PhotoPageMenuManager.MenuItemType.DETAILS);
        if (details != null) {
            details.setSupport(true);
        }

        FilterResult save = resultMap.get(PhotoPageMenuManager.MenuItemType.SAVE);
        if (save != null) {
            save.setSupport(true);
        }

        FilterResult more = resultMap.get(PhotoPageMenuManager.MenuItemType.MORE);
        if (more != null) {
            more.setSupport(true);
        }

        return filter;
    }
}
