/*
 * Base entry filter for this package. It leaves the menu-item map untouched and only returns the
 * item-type filter FilterFactory chooses for the media item.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.internal;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.FilterFactory;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 图库内部 默认非筛选 入口
 */
public class CommonInternalFilter implements MenuFilterController.IEnterFilter {

    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        // This changes nothing in itemFilter, so changes a subclass makes before calling it
        // survive.
        return FilterFactory.getItemTypeFilter(mediaItem);
    }
}
