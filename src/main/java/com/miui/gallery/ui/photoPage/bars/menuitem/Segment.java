/*
 * Forwards a segment click to the page item when it is a PhotoPageImageItem. Any other page item,
 * or none at all, only produces an info log.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

public class Segment extends BaseMenuItemDelegate {

    public static Segment instance(IMenuItem item) {
        return new Segment(item);
    }

    public Segment(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // Casting null yields null, so the null check still works; a non-PhotoPageFragment would
        // throw ClassCastException before it.
        PhotoPageFragment fragment = (PhotoPageFragment) mFragment;
        if (fragment == null) {
            return;
        }
        // instanceof is false for null, so a missing page item falls into the log branch.
        // getPageItem is called again for the cast.
        if (fragment.getPageItem() instanceof PhotoPageImageItem) {
            ((PhotoPageImageItem) fragment.getPageItem()).onSegmentEnterViewClick();
        } else {
            DefaultLogger.i("PhotoPageFragment_MenuManager_MenuItem", "segment ImageItem is not photoPageImageItem, return.");
        }
    }
}
