/*
 * Limits a trashed item's menu to purge and recovery. After the base rules run, every entry's
 * support is cleared and then set back on for those two when they are present.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class TrashFilter extends BaseItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        MenuFilterController.IExtraFilter filter = super.filter(resultMap, currentItem);
        // Only support is reset, so enable and visible changes made by the base rules remain;
        // ConcurrentHashMap holds no null values, so result is never null.
        resultMap.forEach((type, result) -> {
            result.setSupport(false);
        });

        FilterResult purge = resultMap.get(PhotoPageMenuManager.MenuItemType.PURGE);
        if (purge != null) {
            purge.setSupport(true);
        }

        FilterResult recovery = resultMap.get(PhotoPageMenuManager.MenuItemType.RECOVERY);
        if (recovery != null) {
            recovery.setSupport(true);
        }

        return filter;
    }
}
