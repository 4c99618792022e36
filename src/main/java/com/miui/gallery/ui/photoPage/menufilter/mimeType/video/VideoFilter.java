/*
 * Sets up the photo-page menu for a video item by editing the FilterResult objects in the shared
 * map in place. Every entry is first switched off, then a fixed set of items is switched back on,
 * some only when the item or device passes a check. The edit entry is also relabelled and given a
 * new icon. The method then returns the enter-type filter from FilterFactory for the given
 * enterType.
 */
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

public class VideoFilter implements MenuFilterController.IMimeTypeFilter {
    @Override
    public MenuFilterController.IEnterFilter filter(ConcurrentHashMap<PhotoPageMenuManager.MenuItemType, FilterResult> map, BaseDataItem baseDataItem, EnterTypeUtils.EnterType enterType) {
        // The reset must run first. Any item the steps below do not switch on stays hidden, and
        // anything switched on before this line would be switched off again.
        map.forEach((menuItemType, result) -> result.setSupport(false));
        FilterResult sendResult = map.get(PhotoPageMenuManager.MenuItemType.SEND);
        // Send is shown only when the map holds a SEND entry and BaseBuildUtil.isSupportShare() is
        // true. Otherwise it keeps the false set by the reset.
        if (!(sendResult == null || !BaseBuildUtil.isSupportShare() || sendResult == null)) {
            sendResult.setSupport(true);
        }
        // map.get returns null for menu types the caller did not put in the map, so each block
        // below skips absent entries instead of adding them.
        FilterResult editResult = map.get(PhotoPageMenuManager.MenuItemType.EDIT);
        if (editResult != null) {
            editResult.setSupport(true);
        }
        FilterResult favoriteResult = map.get(PhotoPageMenuManager.MenuItemType.FAVORITE);
        if (favoriteResult != null) {
            favoriteResult.setSupport(true);
        }
        FilterResult deleteResult = map.get(PhotoPageMenuManager.MenuItemType.DELETE);
        if (deleteResult != null) {
            deleteResult.setSupport(true);
        }
        FilterResult moreResult = map.get(PhotoPageMenuManager.MenuItemType.MORE);
        if (moreResult != null) {
            moreResult.setSupport(true);
        }
        FilterResult loopResult = map.get(PhotoPageMenuManager.MenuItemType.LOOP);
        if (loopResult != null) {
            loopResult.setSupport(true);
        }
        FilterResult multipleResult = map.get(PhotoPageMenuManager.MenuItemType.MULTIPLE);
        if (multipleResult != null) {
            multipleResult.setSupport(true);
        }
        // Edit is reused for video trimming: it gets the video-edit title from resources and the
        // cut icon in place of its default look.
        if (editResult != null) {
            editResult.setTitleStr(GalleryApp.sGetAndroidContext().getResources().getString(R.string.operation_edit_video));
            editResult.setIconId(R.drawable.menu_item_action_cut);
        }
        FilterResult addCloudResult = map.get(PhotoPageMenuManager.MenuItemType.ADD_CLOUD);
        // ADD_CLOUD gets the add-to-secret flag here and is marked supported further down, so both
        // flags end up true for videos.
        if (addCloudResult != null) {
            addCloudResult.setSupportAddSecret(true);
        }
        if (editResult != null) {
            editResult.setEnable(true);
        }
        if (deleteResult != null) {
            deleteResult.setEnable(true);
        }
        if (addCloudResult != null) {
            addCloudResult.setSupport(true);
        }
        FilterResult detailsResult = map.get(PhotoPageMenuManager.MenuItemType.DETAILS);
        if (detailsResult != null) {
            detailsResult.setSupport(true);
        }
        FilterResult renameResult = map.get(PhotoPageMenuManager.MenuItemType.PHOTO_RENAME);
        if (renameResult != null) {
            renameResult.setSupport(true);
        }
        FilterResult videoWallpaperResult = map.get(PhotoPageMenuManager.MenuItemType.SET_VIDEO_WALLPAPER);
        if (videoWallpaperResult != null) {
            videoWallpaperResult.setSupport(true);
        }
        FilterResult videoCompressResult = map.get(PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS);
        // Compress stays hidden for 8K or Dolby videos. For example, an 8K clip keeps the false
        // from the reset even though the entry exists.
        if (videoCompressResult != null && !baseDataItem.is8KVideo() && !baseDataItem.isDolbyVideo()) {
            videoCompressResult.setSupport(true);
        }
        FilterResult castResult = map.get(PhotoPageMenuManager.MenuItemType.CAST);
        if (castResult != null) {
            // Unlike most items, cast may be set to false here, depending on Cast.isSupportCast
            // for this item.
            castResult.setSupport(Cast.isSupportCast(baseDataItem));
        }
        FilterResult copyToClipboardResult = map.get(PhotoPageMenuManager.MenuItemType.COPY_TO_CLIPBOARD);
        if (copyToClipboardResult != null) {
            copyToClipboardResult.setSupport(true);
        }
        FilterResult videoToLiveResult = map.get(PhotoPageMenuManager.MenuItemType.VIDEO_TO_LIVE);
        if (videoToLiveResult != null) {
            // Video-to-live needs both a non-empty original path and device support. An item whose
            // original path is empty, such as one known only by thumbnail, gets false.
            videoToLiveResult.setSupport((TextUtils.isEmpty(baseDataItem.getOriginalPath()) || !MediaEditorApiHelper.isDeviceSupportedVideoToLive()) ? false : true);
        }
        // Only the menu-item map is changed above. Which enter-type filter is returned depends
        // only on enterType.
        return FilterFactory.getEnterFilter(enterType);
    }
}
