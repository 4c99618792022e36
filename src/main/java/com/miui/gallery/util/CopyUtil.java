/*
 * Puts one gallery item on the system clipboard as an image URI, after isSupportCopy checks that
 * the device supports the super clipboard and that the item is not a burst, not a UriItem and not
 * secret; a rejected item only produces a log line.
 */
package com.miui.gallery.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.util.logger.DefaultLogger;

public class CopyUtil {
    public static final String[] copyMimeTypes = {"image/*"};

    public static void CopyToClipBoard(Context context, BaseDataItem baseDataItem) {
        if (context != null && baseDataItem != null && isSupportCopy(baseDataItem)) {
            // The clip's single URI is built by UriUtils from the item's original, thumbnail and
            // micro paths.
            ClipData.Item item = new ClipData.Item(UriUtils.getUriByPath(baseDataItem.getOriginalPath(), baseDataItem.getThumnailPath(), baseDataItem.getMicroPath()));
            // The description labels the clip with the app's package name and the wildcard image
            // MIME type.
            ClipData clipData = new ClipData(new ClipDescription(context.getPackageName(), copyMimeTypes), item);
            ((ClipboardManager) context.getSystemService("clipboard")).setPrimaryClip(clipData);
            ToastUtils.makeText(context, R.string.added_to_clipboard_toast);
            DefaultLogger.d("CopyUtil", "Successfully copied!");
            return;
        }
        // Reached on a null context or item, or when isSupportCopy rejects the item; the clipboard
        // is left untouched.
        DefaultLogger.d("CopyUtil", "copy failed!");
    }

    public static boolean isSupportCopy(BaseDataItem baseDataItem) {
        if (baseDataItem != null && !baseDataItem.isBurstItem() && MiscUtil.isSupportSuperClipboard()
                && !(baseDataItem instanceof UriItem) && !baseDataItem.isSecret()) {
            return true;
        }
        DefaultLogger.d("CopyUtil", " copy not supported!");
        return false;
    }
}
