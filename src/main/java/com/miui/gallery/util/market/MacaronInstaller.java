package com.miui.gallery.util.market;

import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.mediaeditor.utils.MediaEditorUtils;

/**
 * The Macaron creation function (stickers cut out of a photo), which the media editor offers in place of its
 * magic matting from the editor's gallery API 16 on.
 */
public class MacaronInstaller {
    /** The first media editor API for the gallery that offers the Macaron function. */
    private static final int MIN_MEDIA_EDITOR_API = 16;

    private static final MacaronInstaller INSTANCE = new MacaronInstaller();

    private MacaronInstaller() {
    }

    public static MacaronInstaller getInstance() {
        return INSTANCE;
    }

    /** Whether the media editor that runs the Macaron function is there, so that the function may open. */
    public boolean checkInstall(android.app.Activity activity) {
        return isFunctionOn();
    }

    /** Whether the Macaron function takes a photo of this type: JPEG, PNG, HEIF or WebP (no GIF, RAW or video). */
    public static boolean isMimeTypeSupport(String mimeType) {
        return BaseFileMimeUtil.isJpegImageFromMimeType(mimeType) || BaseFileMimeUtil.isPngImageFromMimeType(mimeType)
                || BaseFileMimeUtil.isHeifMimeType(mimeType) || BaseFileMimeUtil.isWebpFromMimeType(mimeType);
    }

    /** Whether the creation lists show the Macaron entry. */
    public static boolean isFunctionOn() {
        return MediaEditorUtils.getMediaEditorApiForGalleryVersionCode() >= MIN_MEDIA_EDITOR_API;
    }
}
