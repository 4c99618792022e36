/*
 * Applies the common image menu rules and then narrows them for GIFs: edit stays supported but is
 * disabled, and wallpaper, slide wallpaper, text recognition, segment, scan form and the three
 * edit-point items are switched off.
 */
package com.miui.gallery.ui.photoPage.menufilter.mimeType.image;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.FilterResult;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.menufilter.MenuFilterController;

import java.util.concurrent.ConcurrentHashMap;

public class GifFilter extends BaseImageFilter{
    @Override
    public MenuFilterController.IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> filterResultConcurrentHashMap, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {

        // The base pass must run first, because every change below overrides values it has just
        // written into the same map.
        MenuFilterController.IEnterFilter enterFilter = super.filter(filterResultConcurrentHashMap, baseDataItem, enterType);

        FilterResult editMenuFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.EDIT);
        if (editMenuFilterResult != null) {
            // Only enable is cleared, so edit keeps the support flag the base pass set while no
            // longer being enabled.
            editMenuFilterResult.setEnable(false);
        }
        FilterResult wallPaperMenuFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SET_WALLPAPER);
        if (wallPaperMenuFilterResult != null) {
            wallPaperMenuFilterResult.setSupport(false);
        }
        FilterResult slideWallPaperMenuFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SET_SLIDE_WALLPAPER);
        if (slideWallPaperMenuFilterResult != null) {
            slideWallPaperMenuFilterResult.setSupport(false);
        }
        FilterResult ocrMenuFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.OCR);
        if (ocrMenuFilterResult != null) {
            ocrMenuFilterResult.setSupport(false);
        }
        FilterResult segmentImageFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SEGMENT);
        if (segmentImageFilterResult != null) {
            segmentImageFilterResult.setSupport(false);
        }
        FilterResult scanMenuFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.SCAN_FORM);
        if (scanMenuFilterResult != null) {
            scanMenuFilterResult.setSupport(false);
        }
        FilterResult copyEditPointFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.COPY_EDIT_POINTS);
        if (copyEditPointFilterResult != null) {
            // Edit-point items are cleared even when the base pass turned them on for an internal,
            // non-secret item with edit points.
            copyEditPointFilterResult.setSupport(false);
        }
        FilterResult pasteEditPointFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.PASTE_EDIT_POINTS);
        if (pasteEditPointFilterResult != null) {
            pasteEditPointFilterResult.setSupport(false);
        }
        FilterResult restoreOriginImageFilterResult = filterResultConcurrentHashMap.get(PhotoPageMenuManager.MenuItemType.RESTORE_ORIGIN_IMAGE);
        if (restoreOriginImageFilterResult != null) {
            restoreOriginImageFilterResult.setSupport(false);
        }

        // Returns the base call's enter filter unchanged; items not named above, such as the
        // exports, keep the base pass's values.
        return enterFilter;
    }
}
