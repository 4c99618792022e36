/*
 * Opens the page's overflow menu, anchored on this item's own view, which is found by the menu
 * item id the delegate was built with.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Shows the items under "more". */
public class More extends AbstractMenuItemDelegate {

    public static More instance(IMenuItem item) {
        return new More(item);
    }

    public More(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // Without a fragment view, or with no view of that id in it, showMoreMenu is handed a null
        // anchor.
        if (mFragment instanceof PhotoPageFragment) {
            ((PhotoPageFragment) mFragment).showMoreMenu(mFragment.getView() != null
                    ? mFragment.getView().findViewById(getItemDataState().getItemId()) : null);
        }
    }
}
