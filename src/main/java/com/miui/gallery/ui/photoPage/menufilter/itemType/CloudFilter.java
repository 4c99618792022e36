/*
 * Adds cloud-item rules after the shared base rules. The download-original entry is set from
 * whether the original still needs downloading and whether a download is already in flight, and
 * then shared and secret items have further entries switched off. All helpers write into the same
 * result map, and order matters because handleSecretItem runs after handleShareItem and can set
 * REMOVE_SECRET back to supported. disableMenuItem clears only the support flag and skips types
 * that are missing from the map.
 */
package com.miui.gallery.ui.photoPage.menufilter.itemType;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;
import com.miui.gallery.ui.photoPage.ocr.OCRHelper;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.util.glide.CloudImageLoader;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CloudFilter extends BaseItemTypeFilter {
    @Override
    public MenuFilterController.IExtraFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType,
            FilterResult> resultMap, BaseDataItem currentItem) {
        // Base rules run first so the cloud rules below can override them on the same map; the
        // extra filter returned by the base is passed back unchanged.
        MenuFilterController.IExtraFilter filter = super.filter(resultMap, currentItem);

        // This filter must only receive CloudItem instances; any other BaseDataItem throws
        // ClassCastException at this cast.
        CloudItem cloudItem = (CloudItem) currentItem;
        handleDownloadItem(resultMap, currentItem, cloudItem);

        if (cloudItem.isShare()) {
            handleShareItem(resultMap, cloudItem);
        }

        if (cloudItem.isSecret()) {
            handleSecretItem(resultMap, cloudItem);
        }
        return filter;
    }

    public final void handleDownloadItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                                    BaseDataItem currentItem, CloudItem cloudItem) {
        FilterResult download = resultMap.get(PhotoPageMenuManager.MenuItemType.DOWNLOAD_ORIGINAL);
        if (download != null) {
            // Support follows needDownloadOrigin directly. For an item whose original needs no
            // download, support is false, enable is false and the title switches to the
            // download-finished string.
            download.setSupport(cloudItem.needDownloadOrigin());

            // The forced type is chosen when a forced origin request is running for this item or
            // for any member of its burst group, and that type is then used in the in-flight check
            // below.
            final DownloadType type = isOriginRequestForce(currentItem) ?
                    DownloadType.ORIGIN_FORCE : DownloadType.ORIGIN;
            // An entry whose download is already being requested keeps its support flag but is
            // disabled.
            if (CloudImageLoader.getInstance().isRequesting(currentItem.getDownloadUri(), type)
                    || !cloudItem.needDownloadOrigin()) {
                download.setEnable(false);
            }

            if (!cloudItem.needDownloadOrigin()) {
                download.setTitleStr(ResourceUtils.getString(R.string.tap_share_download_finish_dialog_title));
            }
        }
    }

    public final void handleShareItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                                 CloudItem cloudItem) {
        // Shared items lose editing, favoriting and several export and segment entries, while
        // delete support is taken from canDelete rather than cleared outright.
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EDIT);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.FAVORITE);

        FilterResult delete = resultMap.get(PhotoPageMenuManager.MenuItemType.DELETE);
        if (delete != null) {
            delete.setSupport(cloudItem.canDelete());
        }

        FilterResult addCloud = resultMap.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
        if (addCloud != null) {
            // Only the add-secret option of ADD_CLOUD is cleared here and its support flag is
            // kept, unlike in handleSecretItem.
            addCloud.setSupportAddSecret(false);
        }

        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.REMOVE_SECRET);

        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.WATERMARK);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SEGMENT);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EXPORT_GIF);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EXPORT_VIDEO);

        if (cloudItem.isVideo()) {
            disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS);
            disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.VIDEO_TO_LIVE);
        }
    }

    public final void handleSecretItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                                  CloudItem cloudItem) {
        // Secret videos also lose the edit, video wallpaper and compress entries before the rules
        // shared by all secret items are applied.
        if (cloudItem.isVideo()) {
            handleSecretVideoItem(resultMap);
        }

        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.FAVORITE);

        FilterResult addCloud = resultMap.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
        if (addCloud != null) {
            addCloud.setSupportAddSecret(false);
            addCloud.setSupport(false);
        }

        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SET_WALLPAPER);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SET_SLIDE_WALLPAPER);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.CORRECT_DOC);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.TO_PDF);

        FilterResult removeSecret = resultMap.get(PhotoPageMenuManager.MenuItemType.REMOVE_SECRET);
        if (removeSecret != null) {
            // When reached through filter the item is secret, so this sets REMOVE_SECRET to
            // supported, undoing the disable from handleShareItem for an item that is both shared
            // and secret.
            removeSecret.setSupport(cloudItem.isSecret());
        }

        // OCR is cleared only when local OCR is supported; otherwise the OCR entry is left as
        // earlier rules set it.
        if (OCRHelper.isSupportLocalOCR()) {
            disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.OCR);
        }
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SCAN_FORM);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.CAST);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.COPY_TO_CLIPBOARD);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EXPORT_VIDEO);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EXPORT_GIF);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.VIDEO_TO_LIVE);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SEGMENT);
    }

    public final void handleSecretVideoItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap) {
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.EDIT);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.SET_VIDEO_WALLPAPER);
        disableMenuItem(resultMap, PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS);
    }

    public final void disableMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> resultMap,
                                 PhotoPageMenuManager.MenuItemType menuItemType) {
        FilterResult result = resultMap.get(menuItemType);
        if (result != null) {
            result.setSupport(false);
        }
    }

    /**
     * Returns true at the first forced origin request found, checking the item's own download URI
     * first and then each burst member. A null item gives false, as does an item with no own
     * request whose burst group isValid rejects or whose members have no forced request.
     */
    public final boolean isOriginRequestForce(BaseDataItem item) {
        if (item == null) {
            return false;
        }
        final CloudImageLoader imageLoader = CloudImageLoader.getInstance();
        if (imageLoader.isRequesting(item.getDownloadUri(), DownloadType.ORIGIN_FORCE)) {
            return true;
        }

        List<BaseDataItem> burstGroup = item.getBurstGroup();
        if (BaseMiscUtil.isValid(burstGroup)) {
            for (BaseDataItem i : burstGroup) {
                if (imageLoader.isRequesting(i.getDownloadUri(), DownloadType.ORIGIN_FORCE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
