package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

/**
 * The photo page's "download original" item: a cloud item of which only a thumbnail is on the device gets its
 * original through the page's menu item ({@link IMenuItem#downloadOrigin}); the items that need the original
 * (paste edit points) hear its path through a {@link DownloadCallback}. Written from its callers.
 */
public class DownloadOriginal extends BaseMenuItemDelegate {
    private static final String TAG = "DownloadOriginal";

    /** Told the original's path and the item once the original is on the device. */
    public interface DownloadCallback {
        void downloadSuccess(String path, BaseDataItem dataItem);
    }

    public static DownloadOriginal instance(IMenuItem item) {
        return new DownloadOriginal(item);
    }

    public DownloadOriginal(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem dataItem) {
        if (!isFunctionInit || dataItem == null) {
            DefaultLogger.w(TAG, "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        if (!mMenuItemManager.isNeedDownloadOriginal()) {
            return;
        }
        if (!BaseNetworkUtils.isNetworkConnected()) {
            ToastUtils.makeText(mContext, R.string.edit_file_not_exits_tip);
            return;
        }
        mMenuItemManager.downloadOrigin(dataItem, (String path, BaseDataItem item) -> DefaultLogger.d(TAG, "downloaded %s", path));
    }
}
