/*
 * Decides which photo-page menu items apply to an image by rewriting FilterResult entries in a map
 * keyed by menu item type, then returns an enter-type filter for the next stage. filter first
 * clears every entry's support flag, then runs fixed groups of setters. Some turn items on
 * unconditionally; others decide from the BaseDataItem, device abilities or the enter type. Each
 * setter only touches keys already in the map and skips absent ones, never adding entries. Because
 * later writes replace earlier ones, a subclass can call filter first and then adjust the same
 * map.
 */
package com.miui.gallery.ui.photoPage.menufilter.mimeType.image;

import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.menuitem.Cast;
import com.miui.gallery.ui.photoPage.menufilter.FilterFactory;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.mediaeditor.api.MediaEditorApiHelper;
import com.miui.mediaeditor.api.ReEditorUtils;
import com.miui.mediaeditor.utils.MediaEditorUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no fields; every result lives in the FilterResult objects of the caller's map.
 */
public abstract class BaseImageFilter implements MenuFilterController.IMimeTypeFilter {
    @Override
    public MenuFilterController.IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {
        // Must run first, so every item below starts unsupported and stays so unless a later step
        // turns it on; only the support flag is cleared, while enable, title and icon keep
        // whatever values they had.
        this.resetMenuItemSupport(filterResultConcurrentHashMap);
        this.setBasicMenuItems(filterResultConcurrentHashMap, baseDataItem);
        this.setEditAndDeleteMenuItems(filterResultConcurrentHashMap);
        this.setAddCloudMenuItem(filterResultConcurrentHashMap);
        this.setNonPersistentMenuItems(filterResultConcurrentHashMap, baseDataItem);
        // Runs after the rest, so its values for the edit-point items are the last ones the base
        // pass writes.
        this.setEditPointRelatedMenuItems(filterResultConcurrentHashMap, baseDataItem, enterType);
        // The returned filter depends only on the enter type, not on the data item or the map.
        return FilterFactory.getEnterFilter(enterType);
    }

    // 初始化菜单项默认支持状态为 false
    public final void resetMenuItemSupport(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        filterResultConcurrentHashMap.forEach((key, value) -> value.setSupport(false));
    }

    // 设置基础必要的菜单项
    public final void setBasicMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {
        this.setSendMenuItem(filterResultConcurrentHashMap);
        this.setEditMenuItem(filterResultConcurrentHashMap);
        this.setFavoriteMenuItem(filterResultConcurrentHashMap);
        this.setDeleteMenuItem(filterResultConcurrentHashMap);
        this.setMoreMenuItem(filterResultConcurrentHashMap);
        this.setExportMenuItems(filterResultConcurrentHashMap, baseDataItem);
    }

    public final void setSendMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult sendFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SEND);
        // Send is switched on only when the build supports sharing; otherwise it keeps the reset
        // value, unsupported.
        if (sendFilterResult != null && BaseBuildUtil.isSupportShare()) {
            sendFilterResult.setSupport(true);
        }
    }

    public final void setEditMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult editFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.EDIT);
        if (editFilterResult != null) {
            // Edit is both supported and enabled here; a subclass such as the GIF filter can later
            // clear enable while keeping it supported.
            editFilterResult.setSupport(true);
            editFilterResult.setEnable(true);
        }
    }

    public final void setFavoriteMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult favoriteFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
        if (favoriteFilterResult != null) {
            favoriteFilterResult.setSupport(true);
        }
    }

    public final void setDeleteMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult deleteFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.DELETE);
        if (deleteFilterResult != null) {
            // Only support is set here; delete is enabled later in setEditAndDeleteMenuItems.
            deleteFilterResult.setSupport(true);
        }
    }

    public final void setMoreMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult moreFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.MORE);
        if (moreFilterResult != null) {
            moreFilterResult.setSupport(true);
        }
    }

    //设置导出菜单项
    public final void setExportMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {

        // When the media editor supports extra photos, both export items are left unsupported from
        // the reset.
        if (MediaEditorUtils.isMediaEditorSupportExtraPhoto()) {
            return;
        }

        // True when the item is a camera motion photo, or a third-party or Google motion photo
        // whose editing the editor supports, and it also has an original path and the device
        // supports motion photo V2. For example, a camera motion photo with an empty original path
        // gives false, so neither export is offered.
        boolean canExportGifOrVideo =
                (baseDataItem.isMotionPhotoFromCamera()
                        || (baseDataItem.isMotionPhotoThirdParty() && MediaEditorApiHelper.isSupportThirdMotionPhotoEdit())
                        || (baseDataItem.isGoogleMotionPhoto() && MediaEditorApiHelper.isSupportGoogleMotionPhotoEdit())
                ) && !TextUtils.isEmpty(baseDataItem.getOriginalPath()) && MediaEditorApiHelper.isDeviceSupportMotionPhotoV2();

        // GIF and video export always share the same decision.
        this.setExportMenuItem(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.EXPORT_GIF, canExportGifOrVideo);
        this.setExportMenuItem(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.EXPORT_VIDEO, canExportGifOrVideo);
    }

    //设置导出具体菜单项是否支持
    public final void setExportMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType menuItemType, boolean isSupport) {
        // Unlike setMenuItemSupport this writes the given value, so it can also turn an item off.
        FilterResult filterResult = filterResultConcurrentHashMap.get(menuItemType);
        if (filterResult != null) {
            filterResult.setSupport(isSupport);
        }
    }

    // 设置编辑菜单项的标题和图标，并启用删除菜单项
    public final void setEditAndDeleteMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult editFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.EDIT);
        if (editFilterResult != null) {
            // The title is read from app resources through the global application context, so that
            // context must be available when filter runs.
            editFilterResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit));
            editFilterResult.setIconId(R.drawable.menu_item_action_edit);
        }
        FilterResult deleteFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.DELETE);
        if (deleteFilterResult != null) {
            // Delete is enabled here after setDeleteMenuItem has marked it supported.
            deleteFilterResult.setEnable(true);
        }
    }

    // 添加添加到相册菜单项支持
    public final void setAddCloudMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap) {
        FilterResult addCloudFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
        if (addCloudFilterResult != null) {
            // The add-to-secret flag is set alongside support on the same entry.
            addCloudFilterResult.setSupportAddSecret(true);
            addCloudFilterResult.setSupport(true);
        }
    }

    //设置非常驻菜单项
    public final void setNonPersistentMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {
        // Slideshow, details and rename are switched on with no condition whenever their keys are
        // in the map.
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.PLAY_SLIDESHOW);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.DETAILS);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        setWallPaperMenuItems(filterResultConcurrentHashMap, baseDataItem);
        setScanMenuItems(filterResultConcurrentHashMap, baseDataItem);
        setUtilityMenuItems(filterResultConcurrentHashMap, baseDataItem);
    }

    /**
     * Only ever switches an item on; absent keys are ignored.
     */
    public final void setMenuItemSupport(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType menuItemType) {
        FilterResult filterResult = filterResultConcurrentHashMap.get(menuItemType);
        if (filterResult != null) {
            filterResult.setSupport(true);
        }
    }

    // 设置壁纸菜单项
    public final void setWallPaperMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {
        FilterResult setWallPaperFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SET_WALLPAPER);
        // Wallpaper needs an image MIME type, while the slide wallpaper below has no condition.
        if (setWallPaperFilterResult != null && BaseFileMimeUtil.isImageFromMimeType(baseDataItem.getMimeType())) {
            setWallPaperFilterResult.setSupport(true);
        }
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.SET_SLIDE_WALLPAPER);
    }

    // 设置扫描菜单项
    public final void setScanMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {
        FilterResult ocrFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.OCR);
        // Text recognition is offered only for items without faces.
        if (ocrFilterResult != null && !baseDataItem.hasFace()) {
            ocrFilterResult.setSupport(true);
        }
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.SCAN_FORM);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.CORRECT_DOC);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.WATERMARK);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.TO_PDF);
    }

    // 设置工具菜单项
    public final void setUtilityMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem) {
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.GOOGLE_LENS);
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.COPY_TO_CLIPBOARD);
        FilterResult castFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.CAST);
        if (castFilterResult != null) {
            // Writes the cast checker's answer directly, so the item may stay unsupported.
            castFilterResult.setSupport(Cast.isSupportCast(baseDataItem));
        }
        setMenuItemSupport(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.SEGMENT);
    }

    // 设置与修改点相关的菜单项
    public final void setEditPointRelatedMenuItems(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {

        // All three conditions must hold; a secret item, for example, leaves all three edit-point
        // items at their reset value, unsupported.
        if (!baseDataItem.isSecret() && MediaEditorApiHelper.canSupportReEditFunction() && enterType.isFromInternal()) {

            // Copy and restore need both an original path and recorded edit points; an item with
            // edit points but an empty original path gets neither.
            boolean isSupport = !TextUtils.isEmpty(baseDataItem.getOriginalPath()) && MediaEditorApiHelper.isHaveEditPoints(baseDataItem);

            setEditPointMenuItem(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.COPY_EDIT_POINTS, isSupport);
            setEditPointMenuItem(filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType.RESTORE_ORIGIN_IMAGE, isSupport);

            FilterResult pasteFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.PASTE_EDIT_POINTS);
            if (pasteFilterResult != null) {
                // Paste is decided by its own check, separately from isSupport.
                pasteFilterResult.setSupport(ReEditorUtils.INSTANCE.isShowPastePointMenuInner(baseDataItem));
            }
        }
    }

    // 设置编辑点相关具体菜单项是否支持
    public final void setEditPointMenuItem(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, PhotoPageMenuManager.MenuItemType menuItemType, boolean isSupport) {
        // Behaves like setExportMenuItem: writes the given value, true or false.
        FilterResult filterResult = filterResultConcurrentHashMap.get(menuItemType);
        if (filterResult != null) {
            filterResult.setSupport(isSupport);
        }
    }
}
