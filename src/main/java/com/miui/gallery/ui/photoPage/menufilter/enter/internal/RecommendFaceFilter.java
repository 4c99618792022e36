/*
 * Has no rules of its own and delegates to the internal base filter, so the menu-item map stays
 * unchanged and FilterFactory picks the returned item-type filter from the media item.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.internal;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class RecommendFaceFilter extends CommonInternalFilter {
    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        return super.filter(itemFilter, mediaItem);
    }
}
