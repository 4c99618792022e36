/*
 * Restores the trash item shown by handing TrashUtils.doRecovery a one-element list holding a
 * TrashBinItem built from it, then tells the data provider the content changed so the page
 * reloads.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.trash.TrashBinItem;
import com.miui.gallery.trash.TrashUtils;

import java.util.Collections;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Puts the trash item shown back into its album (the trash's recovery), then the page reloads. */
public class Recovery extends AbstractMenuItemDelegate {

    public static Recovery instance(IMenuItem item) {
        return new Recovery(item);
    }

    public Recovery(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // The TrashBinItem keeps just the item's title, key and size; its remaining fields are
        // null or zero.
        TrashUtils.doRecovery(mContext, Collections.singletonList(new TrashBinItem(current.getTitle(), current.getKey(),
                null, null, 0, null, null, null, 0, current.getSize())));
        // Runs as soon as doRecovery returns.
        mDataProvider.onContentChanged();
    }
}
