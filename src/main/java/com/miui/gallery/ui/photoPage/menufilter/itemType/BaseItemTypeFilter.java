/*
 * Applies the menu rules shared by every item type to the per-item result map. Each rule looks up
 * one menu entry and, when it is present, clears its support, enable or visible flag based on the
 * item's path, original path, mime type or secret state. Subclasses call this filter first and
 * then add their own rules on the same map, and nothing here ever turns a flag back on. The extra
 * filter from FilterFactory is returned unchanged for the caller to apply next.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.request.PdfConvertManager;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.menuitem.GoogleLens;
import com.miui.gallery.ui.photoPage.menufilter.FilterFactory;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.concurrent.ConcurrentHashMap;

abstract public class BaseItemTypeFilter implements MenuFilterController.IItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        // The display path is reduced to a storage-relative path once, and the share-folder result
        // is reused below for both EDIT and CORRECT_DOC.
        final String relativePath = StorageUtils.getRelativePath(GalleryApp.sGetAndroidContext(),
                currentItem.getPathDisplayBetter());
        final boolean isShareFolderRelativePath = DownloadPathHelper.isShareFolderRelativePath(relativePath);
        if (isShareFolderRelativePath) {
            FilterResult editResult = resultMap.get(PhotoPageMenuManager.MenuItemType.EDIT);
            if (editResult != null) {
                editResult.setEnable(false);
            }
        }

        // An item with no original path loses the three entries that work on the original file:
        // compress, copy edit points and restore origin.
        if (TextUtils.isEmpty(currentItem.getOriginalPath())) {
            FilterResult videoCompress = resultMap.get(PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS);
            if (videoCompress != null) {
                videoCompress.setSupport(false);
            }

            FilterResult copyPoints = resultMap.get(PhotoPageMenuManager.MenuItemType.COPY_EDIT_POINTS);
            if (copyPoints != null) {
                copyPoints.setSupport(false);
            }

            FilterResult restoreOriginImage = resultMap.get(PhotoPageMenuManager.MenuItemType.RESTORE_ORIGIN_IMAGE);
            if (restoreOriginImage != null) {
                restoreOriginImage.setSupport(false);
            }
        }

        FilterResult rename = resultMap.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (rename != null) {
            // There are two levels here. An item that reports rename unsupported is both
            // unsupported and hidden, while one that only fails canShowRename is hidden but keeps
            // its support flag.
            if (currentItem.isUnSupportRename()) {
                DefaultLogger.fd("PhotoPageFragment_MenuManager_Filter", "item isBurstItem or isSecret. not support rename!");
                rename.setSupport(false);
                rename.setVisible(false);
            } else if (!currentItem.canShowRename()) {
                DefaultLogger.fd("PhotoPageFragment_MenuManager_Filter", "item path is empty. hide rename!");
                rename.setVisible(false);
            }
        }

        if (currentItem.isDocPhoto() || isShareFolderRelativePath) {
            FilterResult correctDoc = resultMap.get(PhotoPageMenuManager.MenuItemType.CORRECT_DOC);
            if (correctDoc != null) {
                correctDoc.setSupport(false);
            }
        }

        if (!PdfConvertManager.isSupportType(currentItem.getMimeType())) {
            FilterResult toPdf = resultMap.get(PhotoPageMenuManager.MenuItemType.TO_PDF);
            if (toPdf != null) {
                toPdf.setSupport(false);
            }
        }

        // Lens support is cleared only when both conditions hold; a secret item is left alone if
        // Lens is not called by URI.
        if (currentItem.isSecret() && GoogleLens.isCallGoogleLensByUri()) {
            FilterResult lens = resultMap.get(PhotoPageMenuManager.MenuItemType.GOOGLE_LENS);
            if (lens != null) {
                DefaultLogger.d("PhotoPageFragment_MenuManager_Filter", "remove google lens for secret item");
                lens.setSupport(false);
            }
        }

        return FilterFactory.getExtraFilter();
    }
}
