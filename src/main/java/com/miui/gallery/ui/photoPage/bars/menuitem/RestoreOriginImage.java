/*
 * Restores the current image's original through the external media editor after a chain of checks.
 * Each check that fails returns early with a toast or a log entry. The order of the checks is: the
 * function is initialised, the original does not need downloading, the editor is installed, the
 * editor supports re-editing, and the item is not a cloud item in recovery status. Tracking and
 * the editor call run only when every check passes.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.TrackReportUtil;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.market.MediaEditorInstaller;
import com.miui.gallery.view.menu.IMenuItem;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;

public class RestoreOriginImage extends BaseMenuItemDelegate {

    public static RestoreOriginImage instance(IMenuItem item) {
        return new RestoreOriginImage(item);
    }

    public RestoreOriginImage(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit) {
            DefaultLogger.w("RestoreOriginImage", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }

        // When the original still has to be downloaded, the user gets a tip that the file is
        // missing and nothing else runs.
        if (mMenuItemManager.isNeedDownloadOriginal()) {
            ToastUtils.makeText(mContext, R.string.edit_file_not_exits_tip);
            return;
        }

        // The click proceeds only if installIfNotExist reports the editor present; on false it
        // logs and stops before any capability check.
        if (!MediaEditorInstaller.getInstance().installIfNotExist(mContext, null, false)) {
            DefaultLogger.w("RestoreOriginImage", "not install media editor");
            return;
        }
        // An installed editor must also support re-editing, otherwise the click is dropped with
        // only a log entry.
        if (!MediaEditorApiHelper.canSupportReEditFunction()) {
            DefaultLogger.w("RestoreOriginImage", "MediaEditor not support reEdit function");
            return;
        }

        // Only CloudItem instances are checked here; any other item type skips this test. The
        // toast uses the application context from StaticContext rather than mContext.
        if (current instanceof CloudItem && TextUtils.equals(((CloudItem) current).getServerStatus(), "recovery")) {
            ToastUtils.makeText(StaticContext.sGetAndroidContext(), R.string.edit_failed_with_reason);
            DefaultLogger.d("RestoreOriginImage", "server status recovery");
            return;
        }
        // The click is tracked just before the editor is launched, so refused clicks are never
        // counted.
        TrackController.trackClick(TrackReportUtil.getPhotoPageParams(current, "403.11.5.1.48869"));
        MediaEditorIntentUtils.restoreOriginImage(mContext, current);
    }
}
