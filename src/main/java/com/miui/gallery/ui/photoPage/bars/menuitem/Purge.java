/*
 * Permanently deletes the trash item shown by passing TrashUtils.doPurge a one-element list that
 * holds a TrashBinItem built from it, then asks the data provider to reload.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashUtils;

import java.util.Collections;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Deletes the trash item shown for good (the trash's purge), then the page reloads. */
public class Purge extends AbstractMenuItemDelegate {

    public static Purge instance(IMenuItem item) {
        return new Purge(item);
    }

    public Purge(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // Only the title, key and size are carried over from the data item; every other
        // TrashBinItem field is passed as null or zero.
        TrashUtils.doPurge(mContext, Collections.singletonList(new TrashBinItem(current.getTitle(), current.getKey(),
                null, null, 0, null, null, null, 0, current.getSize())));
        // Called as soon as doPurge returns, so the page refreshes its list.
        mDataProvider.onContentChanged();
    }
}
