/*
 * Adds storage-item rules after the shared base rules. Rename is switched off for burst-like file
 * titles or for folders that don't allow renaming, and favorite is switched off inside the share
 * folder.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.utils.DownloadPathHelper;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.provider.cache.BurstInfo;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.concurrent.ConcurrentHashMap;

public class StorageFilter extends BaseItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        MenuFilterController.IExtraFilter filter = super.filter(resultMap, currentItem);

        String name = BaseFileUtils.getFileTitle(currentItem.getPathDisplayBetter());
        String path = BaseFileUtils.getParentFolderPath(currentItem.getPathDisplayBetter());
        FilterResult rename = resultMap.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        // Rename support is cleared when either test hits, for example a title that
        // BurstInfo.maybeBurst accepts, even if its folder supports renaming; unlike the base
        // rule, this leaves visibility as it was.
        if (rename != null && (BurstInfo.maybeBurst(name) || !StorageUtils.isSupportRename(path))) {
            DefaultLogger.fd("PhotoPageFragment_MenuManager_Filter", "StorageFilter is Support [%b] title [%s]", false, name);
            rename.setSupport(false);
        }

        FilterResult favoriteResult = resultMap.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
        if (favoriteResult != null) {
            // The relative path is computed again the same way as in the base filter, so FAVORITE
            // follows the same share-folder test that disabled EDIT there.
            final String relativePath = StorageUtils.getRelativePath(GalleryApp.sGetAndroidContext(),
                    currentItem.getPathDisplayBetter());
            if (DownloadPathHelper.isShareFolderRelativePath(relativePath)) {
                favoriteResult.setSupport(false);
            }
        }

        return filter;
    }
}
