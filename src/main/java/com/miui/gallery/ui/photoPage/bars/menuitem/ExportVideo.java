/*
 * Menu item delegate that, on click, hands the selected motion photo item to the media editor for
 * export as a video.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;

/**
 * @description 导出视频
 */
public class ExportVideo extends BaseMenuItemDelegate {

    public static ExportVideo instance(IMenuItem menuItem) {
        return new ExportVideo(menuItem);
    }

    public ExportVideo(IMenuItem menuItem) {
        super(menuItem);
    }

    @Override
    public void onClick(BaseDataItem item) {
        // Clicks that arrive before the inherited isFunctionInit flag is set are logged as a
        // warning and ignored.
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }

        // This call matches the GIF item's call except for the "exportVideo" key, which picks
        // video export; the manager's isNeedDownloadOriginal result is passed along as well.
        MediaEditorIntentUtils.startExportForMotionPhotoInMediaEditor(mContext, "exportVideo", item,
                mMenuItemManager.isNeedDownloadOriginal());
    }
}
