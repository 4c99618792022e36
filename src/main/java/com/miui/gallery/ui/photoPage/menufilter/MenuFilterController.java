package com.miui.gallery.ui.photoPage.menufilter;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraParams;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides the photo page's menu for the item shown, in four passes over the menu's results, each pass handing
 * on the next: the item's mime type (image, gif, raw, video), then how the page was entered (the gallery's own
 * lists, the trash, another app), then the item's kind (a gallery row, another app's file or uri), then what
 * the opener allows ({@link ExtraParams}).
 */
public class MenuFilterController {

    public interface IMimeTypeFilter {
        IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                BaseDataItem item, EnterTypeUtils.EnterType enterType);
    }

    public interface IEnterFilter {
        IItemTypeFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                BaseDataItem item);
    }

    public interface IItemTypeFilter {
        IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                BaseDataItem item);
    }

    /** Drops the delegates of the items that the device does not offer before the menu is built. */
    public interface IConfigFilter {
        void filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate> delegateMap);
    }

    public interface IExtraFilter {
        void filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                BaseDataItem item, ExtraParams extraParams);
    }

    /** Runs the four passes over the results (one a menu item) for the item. */
    public static void filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
            BaseDataItem item, EnterTypeUtils.EnterType enterType, ExtraParams extraParams) {
        if (item == null) {
            resultMap.forEach((type, result) -> result.setSupport(false));
            return;
        }
        IEnterFilter enterFilter = FilterFactory.getMimeTypeFilter(item).filter(resultMap, item, enterType);
        IItemTypeFilter itemTypeFilter = enterFilter.filter(resultMap, item);
        IExtraFilter extraFilter = itemTypeFilter.filter(resultMap, item);
        extraFilter.filter(resultMap, item, extraParams);
    }
}
