/*
 * Chooses, for one item and one entry, the object that runs each pass of MenuFilterController,
 * plus the config filter that trims the delegates before the menu is built; the four pass getters
 * build a new filter object on each call.
 */
package com.miui.gallery.ui.photoPage.menufilter;

import android.text.TextUtils;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.menufilter.enter.external.CameraFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.external.CommonExternalFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.external.FileManagerFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.external.MessageFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.external.ScreenRecordFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.internal.BackupFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.internal.CommonInternalFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.internal.RecommendFaceFilter;
import com.miui.gallery.ui.photoPage.menufilter.enter.internal.TrashUpFilter;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraFilter;
import com.miui.gallery.ui.photoPage.menufilter.itemType.CloudFilter;
import com.miui.gallery.ui.photoPage.menufilter.itemType.MediaFilter;
import com.miui.gallery.ui.photoPage.menufilter.itemType.StorageFilter;
import com.miui.gallery.ui.photoPage.menufilter.itemType.TrashFilter;
import com.miui.gallery.ui.photoPage.menufilter.itemType.UriFilter;
import com.miui.gallery.ui.photoPage.menufilter.mimeType.image.GifFilter;
import com.miui.gallery.ui.photoPage.menufilter.mimeType.image.ImageFilter;
import com.miui.gallery.ui.photoPage.menufilter.mimeType.image.RawFilter;
import com.miui.gallery.ui.photoPage.menufilter.mimeType.video.VideoFilter;
import com.miui.gallery.util.BaseFileMimeUtil;

import java.io.File;

/** The filter of each pass of {@link MenuFilterController} for an item and an entry. */
public class FilterFactory {
    /**
     * Only static factory methods; no instances.
     */
    private FilterFactory() {
    }

    /**
     * The item must not be null, which holds because MenuFilterController.filter returns before
     * this on a null item. The checks run video, gif, raw in that order and the first match wins;
     * any other mime type gets ImageFilter. For example, a gif's mime type fails the video check
     * and stops at GifFilter.
     */
    public static MenuFilterController.IMimeTypeFilter getMimeTypeFilter(BaseDataItem item) {
        String mimeType = item.getMimeType();
        if (BaseFileMimeUtil.isVideoFromMimeType(mimeType)) {
            return new VideoFilter();
        }
        if (BaseFileMimeUtil.isGifFromMimeType(mimeType)) {
            return new GifFilter();
        }
        if (BaseFileMimeUtil.isRawFromMimeType(mimeType)) {
            return new RawFilter();
        }
        return new ImageFilter();
    }

    public static MenuFilterController.IEnterFilter getEnterFilter(EnterTypeUtils.EnterType enterType) {
        // A missing enter type is handled like an entry from the gallery's own lists, the same as
        // any type not listed below.
        if (enterType == null) {
            return new CommonInternalFilter();
        }
        switch (enterType) {
            case FROM_TRASH:
                return new TrashUpFilter();
            case FROM_BACKUP:
                return new BackupFilter();
            case FROM_RECOMMEND_FACE:
                return new RecommendFaceFilter();
            case FROM_FILE_MANAGER:
                return new FileManagerFilter();
            case FROM_CAMERA:
                return new CameraFilter();
            case FROM_MESSAGE:
                return new MessageFilter();
            case FROM_SCREEN_RECORD:
                return new ScreenRecordFilter();
            case FROM_EXTERNAL:
                return new CommonExternalFilter();
            default:
                return new CommonInternalFilter();
        }
    }

    /**
     * A row of the trash, a row of the gallery, another app's file on the storage, or another app's uri with no
     * file.
     */
    public static MenuFilterController.IItemTypeFilter getItemTypeFilter(BaseDataItem item) {
        // A gallery row is split by whether it sits in the trash.
        if (item instanceof CloudItem) {
            return ((CloudItem) item).isInTrash() ? new TrashFilter() : new CloudFilter();
        }
        if (item instanceof UriItem) {
            String path = item.getOriginalPath();
            // Another app's uri counts as a file on storage only when its path is non-empty and
            // names an existing regular file; an empty path, a directory or a missing file all
            // lead to UriFilter.
            return !TextUtils.isEmpty(path) && new File(path).isFile() ? new StorageFilter() : new UriFilter();
        }
        // Any other item kind gets MediaFilter.
        return new MediaFilter();
    }

    /** The pre-load's filter: an item whose delegate says it is not supported leaves the menu. */
    public static MenuFilterController.IConfigFilter getConfigFilter() {
        // Removes in place through the entry set's removeIf, so the caller's map loses every
        // delegate whose isSupport is false; nothing is returned.
        return delegateMap -> delegateMap.entrySet().removeIf(entry -> !entry.getValue().isSupport());
    }

    public static MenuFilterController.IExtraFilter getExtraFilter() {
        return new ExtraFilter();
    }
}
