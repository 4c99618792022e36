/*
 * Opens the add-to-album flow for the item shown, passing along whether the filters allowed the
 * private album and whether the item's mime type is a video; when that flow reports back, the
 * page's data provider is told its content changed.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/** Copies the item shown into an album that the user picks, or, where the filters allow it, into the private album. */
public class AddCloud extends AbstractMenuItemDelegate {

    public static AddCloud instance(IMenuItem item) {
        return new AddCloud(item);
    }

    public AddCloud(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        // Before initFunction, after the fragment's destruction, or with no item, the click is
        // only logged with this class's simple name and dropped.
        if (!isFunctionInit || current == null) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        MediaAndAlbumOperations.addToAlbum(mContext, (ids, isMove) -> mDataProvider.onContentChanged(), false, true,
                false, isSupportAddSecret(), BaseFileMimeUtil.isVideoFromMimeType(current.getMimeType()), current.getKey());
    }
}
