/*
 * Applies only the shared base rules with no media-specific changes, passing the base filter's
 * edits to the result map and its extra filter straight through.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class MediaFilter extends BaseItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        return super.filter(resultMap, currentItem);
    }
}
