/*
 * Handles a menu click that sends one item's edit points to an external media editor. onClick runs
 * a chain of guards: the function is initialized, the item is non-null, the editor is installed
 * and the editor supports re-editing. It then either downloads the original first, when one is
 * needed and the network is up, or calls handleClickPatedPoints directly. The download callback
 * also calls handleClickPatedPoints once the download succeeds. handleClickPatedPoints classifies
 * the item, records a click and launches the editor intent.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.net.Uri;
import android.util.SparseArray;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MediaEditorInstaller;
import com.miui.gallery.view.menu.IMenuItem;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.api.ReEditorUtils;

public class PasteEditPoints extends BaseMenuItemDelegate{

    private static final String TAG = "PasteEditPoints";

    public static PasteEditPoints instance(IMenuItem menuItemManager) {
        return new PasteEditPoints(menuItemManager);
    }

    public PasteEditPoints(IMenuItem menuItemManager) {
        super(menuItemManager);
    }

    @Override
    public void onClick(BaseDataItem dataItem) {
        // Returns before any other check when the delegate's function is not initialized; only a
        // warning is logged.
        if (!isFunctionInit) {
            DefaultLogger.w(TAG, "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }
        if (dataItem == null) {
            DefaultLogger.w(TAG, "MediaEditor dataItem null");
            return;
        }

        //如果编辑器未安装或者安装不完整
        if (MediaEditorInstaller.getInstance().installIfNotExist(mContext, null, false) == false) {
            DefaultLogger.w(TAG, "not install media editor");
            return;
        }
        //如果编辑器版本不支持二创
        if (!MediaEditorApiHelper.canSupportReEditFunction()) {
            DefaultLogger.w(TAG, "MediaEditor not support reEdit function");
            return;
        }
        // When the original must be downloaded, the click never reaches handleClickPatedPoints
        // directly. Online it goes through downloadItem; offline a toast is shown and the click
        // ends.
        if (mMenuItemManager.isNeedDownloadOriginal()) {
            if (BaseNetworkUtils.isNetworkConnected()) {
                downloadItem(dataItem);
            } else {
                ToastUtils.makeText(mContext, R.string.edit_file_not_exits_tip);
                DefaultLogger.d(TAG, "network disconnect");
            }
            return;
        }
        handleClickPatedPoints(dataItem);
    }

    private void downloadItem(BaseDataItem dataItem) {
        DefaultLogger.d(TAG, "downloadItem");
        if (mMenuItemManager == null) {
            DefaultLogger.w(TAG, "downloadItem mMenuItemManager is null");
            return;
        }
        // The callback defines only downloadSuccess, so the edit runs only after a successful
        // download, using the item handed back to the callback.
        mMenuItemManager.downloadOrigin(dataItem, new DownloadOriginal.DownloadCallback() {
            @Override
            public void downloadSuccess(String path, BaseDataItem dataItem) {
                handleClickPatedPoints(dataItem);
            }
        });
    }

    public final void handleClickPatedPoints(BaseDataItem dataItem) {
        if (dataItem == null) {
            DefaultLogger.d(TAG, "handleClickPatedPoints dataItem null");
            return;
        }
        // Cloud items whose server status is "recovery" are refused with an edit-failed toast,
        // before anything is tracked or launched.
        if (dataItem instanceof CloudItem && "recovery".equals(((CloudItem) dataItem).getServerStatus())) {
            DefaultLogger.d(TAG, "server status not custom");
            ToastUtils.makeText(StaticContext.sGetAndroidContext(), R.string.edit_failed_with_reason);
            return;
        }
        // Type code for the editor: 1 for a time-burst item, 2 for other burst items, 0 otherwise.
        // Time-burst is checked first, so an item that is both gets 1.
        int type = 0;
        if (dataItem.isTimeBurstItem()) {
            type = 1;
        } else if (dataItem.isBurstItem()) {
            type = 2;
        }

        SparseArray<ReEditorUtils.ReEditorBean> reEditorBeanSparseArray = new SparseArray<>();
        // A single bean at key 0 pairs with the one-element Uri array below; favorite is false
        // when the manager is null.
        reEditorBeanSparseArray.put(0, new ReEditorUtils.ReEditorBean(type, mMenuItemManager != null && mMenuItemManager.isFavorite()));
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(dataItem, "403.11.15.1.48845"));
        // Only the item's external content URI is passed to the editor.
        MediaEditorIntentUtils.pasteEditPoints(mContext, new Uri[]{dataItem.getContentUriForExternal()},
                reEditorBeanSparseArray, "");
    }
}
