/*
 * Adds nothing to the base rules and delegates straight to the superclass, so photo rename stays
 * unsupported and the item-type filter comes from FilterFactory.
 */
package com.miui.gallery.ui.photoPage.menufilter.enter.external;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

/**
 * @description: 短信
 */
public class MessageFilter extends CommonExternalFilter {

    @Override
    public MenuFilterController.IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> itemFilter, BaseDataItem mediaItem) {
        return super.filter(itemFilter, mediaItem);
    }
}
