/*
 * Shares the item shown through SendUtils, with the delegate's current title and the share uri
 * that PhotoPageFragment derives from the item.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.video.videoscreenshots.SendUtils;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Shares the item shown through the system's share sheet. */
public class Send extends AbstractMenuItemDelegate {

    public static Send instance(IMenuItem item) {
        return new Send(item);
    }

    public Send(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // Skipped with a warning before init or without an item.
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        // getTitle gives the filters' title when one was applied, otherwise the menu item's own
        // title.
        SendUtils.getInstance().openSendPictureFile(mContext, getTitle(), PhotoPageFragment.getShareUri(current));
    }
}
