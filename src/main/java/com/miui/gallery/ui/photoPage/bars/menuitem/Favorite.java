/*
 * Toggles the favourite mark of the item shown through PhotoPageFragment.toggleFavorite; the
 * delegate keeps no favourite state beyond the isFavorite the filters set.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Marks the item shown as a favourite or takes the mark off (the page's favourites rows). */
public class Favorite extends AbstractMenuItemDelegate {

    public static Favorite instance(IMenuItem item) {
        return new Favorite(item);
    }

    public Favorite(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // A null item or an uninitialised delegate only logs a warning naming this class.
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // Only a PhotoPageFragment host can toggle the mark.
        if (mFragment instanceof PhotoPageFragment) {
            ((PhotoPageFragment) mFragment).toggleFavorite(current);
        }
    }
}
