/*
 * Sets the current item's original file as the video wallpaper. When the original must first be
 * downloaded, the user is asked to confirm, the wallpaper is set only after the download listener
 * fires, and declining shows a failure toast. Every route ends in setVideoWallpaper, which rejects
 * an empty path.
 */
package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.DialogUtil;
import com.miui.gallery.util.IncompatibleMediaType;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.VideoWallpaperUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.view.menu.IMenuItem;

public class SetVideoWallPaper extends BaseMenuItemDelegate {

    public static SetVideoWallPaper instance(IMenuItem item) {
        return new SetVideoWallPaper(item);
    }

    public SetVideoWallPaper(IMenuItem item) {
        super(item);
    }

    @Override
    public void onClick(BaseDataItem current) {
        if (!isFunctionInit) {
            DefaultLogger.w("PhotoPageFragment_MenuManager_MenuItem", "%s isFunctionInit: %b", getItemName(), isFunctionInit);
            return;
        }

        // The path is used directly if the mime type is unsupported, even when a download would be
        // needed, or if no download is needed at all.
        if (IncompatibleMediaType.isUnsupportedMediaType(current.getMimeType()) ||
                !mMenuItemManager.isNeedDownloadOriginal()) {
            setVideoWallpaper(current.getOriginalPath());
        } else {
            // The positive button starts downloadOrigin and the negative button shows the failure
            // toast.
            DialogUtil.showInfoDialog(mContext, R.string.set_as_video_wallpaper_description,
                    R.string.set_as_video_wallpaper_title, R.string.yes, R.string.no,
                    (dialog, which) -> mMenuItemManager.downloadOrigin(current, (IMenuItem.OnDownloadListener) (id, item) -> {
                        // The original path is read again inside the listener, so it reflects the
                        // state after download; the listener's id and item arguments are ignored.
                        setVideoWallpaper(current.getOriginalPath());
                    }),
                    (dialog, which) -> ToastUtils.makeText(mContext, R.string.set_video_wallpaper_failed));
        }
    }

    public final void setVideoWallpaper(String path) {
        // A null or empty path, for example an original that is still absent, shows a failure
        // toast instead of calling VideoWallpaperUtils.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.makeText(mContext, R.string.set_video_wallpaper_failed);
            return;
        }
        VideoWallpaperUtils.setVideoWallpaper(mContext, path);
    }

}
