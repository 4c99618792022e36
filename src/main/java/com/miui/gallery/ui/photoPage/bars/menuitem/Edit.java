/*
 * Sends the item shown to the page's editor, provided the click comes after init and the
 * delegate's fragment is a PhotoPageFragment.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Hands the item shown to the editor (the page's edit). */
public class Edit extends AbstractMenuItemDelegate {

    public static Edit instance(IMenuItem item) {
        return new Edit(item);
    }

    public Edit(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // isFunctionInit is false before initFunction and again after the fragment's onDestroy.
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // With any other kind of fragment the click is silently ignored.
        if (mFragment instanceof PhotoPageFragment) {
            ((PhotoPageFragment) mFragment).editItem(current);
        }
    }
}
