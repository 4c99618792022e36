package com.miui.gallery.ui.photoPage.menufilter.mimeType.video;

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
import com.miui.mediaeditor.api.MediaEditorApiHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides which photo-page menu items a video shows, starting from none and enabling an explicit
 * list, so any item type not named here stays hidden for videos.
 */
public class VideoFilter implements MenuFilterController.IMimeTypeFilter {
    @Override
    public MenuFilterController.IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> map, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {
        // Reset every entry first; the steps below only switch items on, so without this a setting
        // left by an earlier item would carry over.
        map.forEach((menuItemType, result) -> result.setSupport(false));
        FilterResult filterResult = map.get(PhotoPageMenuManager.MenuItemType.SEND);
        // Send is offered only when the build allows sharing.
        if (!(filterResult == null || !BaseBuildUtil.isSupportShare() || filterResult == null)) {
            filterResult.setSupport(true);
        }
        FilterResult filterResult2 = map.get(PhotoPageMenuManager.MenuItemType.EDIT);
        if (filterResult2 != null) {
            filterResult2.setSupport(true);
        }
        FilterResult filterResult3 = map.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
        if (filterResult3 != null) {
            filterResult3.setSupport(true);
        }
        FilterResult filterResult4 = map.get(PhotoPageMenuManager.MenuItemType.DELETE);
        if (filterResult4 != null) {
            filterResult4.setSupport(true);
        }
        FilterResult filterResult5 = map.get(PhotoPageMenuManager.MenuItemType.MORE);
        if (filterResult5 != null) {
            filterResult5.setSupport(true);
        }
        FilterResult filterResult6 = map.get(PhotoPageMenuManager.MenuItemType.LOOP);
        if (filterResult6 != null) {
            filterResult6.setSupport(true);
        }
        FilterResult filterResult7 = map.get(PhotoPageMenuManager.MenuItemType.MULTIPLE);
        if (filterResult7 != null) {
            filterResult7.setSupport(true);
        }
        // Edit opens the video editor here, so it gets the video title and the cut icon instead of
        // the photo defaults.
        if (filterResult2 != null) {
            filterResult2.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit_video));
            filterResult2.setIconId(R.drawable.menu_item_action_cut);
        }
        FilterResult filterResult8 = map.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
        if (filterResult8 != null) {
            // Videos may be moved into the secret album as well as added to cloud.
            filterResult8.setSupportAddSecret(true);
        }
        if (filterResult2 != null) {
            filterResult2.setEnable(true);
        }
        if (filterResult4 != null) {
            filterResult4.setEnable(true);
        }
        if (filterResult8 != null) {
            filterResult8.setSupport(true);
        }
        FilterResult filterResult9 = map.get(PhotoPageMenuManager.MenuItemType.DETAILS);
        if (filterResult9 != null) {
            filterResult9.setSupport(true);
        }
        FilterResult filterResult10 = map.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (filterResult10 != null) {
            filterResult10.setSupport(true);
        }
        FilterResult filterResult11 = map.get(PhotoPageMenuManager.MenuItemType.SET_VIDEO_WALLPAPER);
        if (filterResult11 != null) {
            filterResult11.setSupport(true);
        }
        FilterResult filterResult12 = map.get(PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS);
        // Compression is not offered for 8K or Dolby videos; every other video gets it.
        if (filterResult12 != null && !baseDataItem.is8KVideo() && !baseDataItem.isDolbyVideo()) {
            filterResult12.setSupport(true);
        }
        FilterResult filterResult13 = map.get(PhotoPageMenuManager.MenuItemType.CAST);
        if (filterResult13 != null) {
            // Cast follows the item's own check instead of being always on.
            filterResult13.setSupport(Cast.isSupportCast(baseDataItem));
        }
        FilterResult filterResult14 = map.get(PhotoPageMenuManager.MenuItemType.COPY_TO_CLIPBOARD);
        if (filterResult14 != null) {
            filterResult14.setSupport(true);
        }
        FilterResult filterResult15 = map.get(PhotoPageMenuManager.MenuItemType.VIDEO_TO_LIVE);
        if (filterResult15 != null) {
            // Video-to-live needs both a local original file and device support; an item that has
            // only a thumbnail or micro path never gets it.
            filterResult15.setSupport((TextUtils.isEmpty(baseDataItem.getOriginalPath()) || !MediaEditorApiHelper.isDeviceSupportedVideoToLive()) ? false : true);
        }
        // Only the mime-type decision is made here; the returned filter belongs to the entry type.
        return FilterFactory.getEnterFilter(enterType);
    }
}
