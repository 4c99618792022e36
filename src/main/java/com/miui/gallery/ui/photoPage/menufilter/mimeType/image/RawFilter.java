/*
 * Gives RAW images the common image menu rules unchanged, adding or removing nothing beyond the
 * base filter's decisions.
 */
package com.miui.gallery.ui.photoPage.menufilter.mimeType.image;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class RawFilter extends BaseImageFilter{
    @Override
    public MenuFilterController.IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {
        // Delegates wholly to the base pass and returns its enter filter.
        return super.filter(filterResultConcurrentHashMap, baseDataItem, enterType);
    }
}
