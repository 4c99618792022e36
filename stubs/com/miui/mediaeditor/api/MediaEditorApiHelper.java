/*
 * Stand-in for the media editor app's API helper (com.miui.mediaeditor.api), which no registry serves:
 * getFunctionIcon reads the icon that a media editor function names by its URI (the media editor app
 * serves it; it is not on this machine, so no URI of its resolves and the icon is null).
 * getFunctionModelMap lists the creation functions that the installed media editor app publishes to the gallery, by
 * their tags (the app's stand-in, com.miui.mediaeditor.MediaEditorApp, answers them); none where the app is missing. A function is supported on the device when the
 * editor lists it as such, and available (its library ready) when it is supported. Re-editing (copying, pasting and
 * restoring a photo's edit points) is the installed editor's own.
 */
package com.miui.mediaeditor.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.miui.mediaeditor.MediaEditorApp;

import java.io.InputStream;
import java.util.Map;

public class MediaEditorApiHelper {
    private static final String TAG = "MediaEditorApiHelper";

    /** Whether the gallery cannot hand work to the media editor: the media editor app is not installed. */
    public static boolean isNotSupportMediaEditor() {
        return !com.miui.mediaeditor.utils.MediaEditorUtils.isMediaEditorAvailable();
    }

    /** Whether the media editor can re-edit photos (copy, paste and restore their edit points): when installed. */
    public static boolean canSupportReEditFunction() {
        return !isNotSupportMediaEditor();
    }

    public static Bitmap getFunctionIcon(Context context, Uri iconUri) {
        if (context == null || iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "getFunctionIcon " + iconUri + ": " + e);
            return null;
        }
    }

    private static Map<String, FunctionModel> sFunctionModelMap;

    /** The media editor's creation functions by their tags, read once from the app; empty where it is missing. */
    public static synchronized Map<String, FunctionModel> getFunctionModelMap() {
        if (sFunctionModelMap == null) {
            sFunctionModelMap = com.miui.mediaeditor.utils.MediaEditorUtils.isMediaEditorAvailable()
                    ? new java.util.concurrent.ConcurrentHashMap<>(MediaEditorApp.functions())
                    : new java.util.concurrent.ConcurrentHashMap<>();
        }
        return sFunctionModelMap;
    }

    /** Drops a function from the published list (the editor said that it ended). */
    public static void removeFunctionByTag(String functionTag) {
        getFunctionModelMap().remove(functionTag);
    }

    private static boolean isDeviceSupport(String functionTag) {
        FunctionModel model = getFunctionModelMap().get(functionTag);
        return model != null && model.isDeviceSupport();
    }

    public static boolean isDeviceSupportAutoVideo() {
        return isDeviceSupport("auto");
    }

    public static boolean isDeviceSupportAlbumEdit() {
        return isDeviceSupport("albumEdit");
    }

    public static boolean isDeviceSupportPhotoMovie() {
        return isDeviceSupport("photoMovie");
    }

    public static boolean isDeviceSupportVlog() {
        return isDeviceSupport("vlog");
    }

    public static boolean isDeviceSupportMagicMatting() {
        return isDeviceSupport("magicMatting");
    }

    public static boolean isDeviceSupportIDPhoto() {
        return isDeviceSupport("idPhoto");
    }

    public static boolean isDeviceSupportArtStill() {
        return isDeviceSupport("artStill");
    }

    public static boolean isDeviceSupportVideoPost() {
        return isDeviceSupport("videoPost");
    }

    public static boolean isArtStillAvailable() {
        return isDeviceSupportArtStill();
    }

    public static boolean isAutoVideoAvailable() {
        return isDeviceSupportAutoVideo();
    }

    public static boolean isVideoCollageAvailable() {
        return isDeviceSupport("collage");
    }

    public static boolean isIDPhotoAvailable() {
        return isDeviceSupportIDPhoto();
    }

    public static boolean isMagicMattingAvailable() {
        return isDeviceSupportMagicMatting();
    }

    public static boolean isVideoPostAvailable() {
        return isDeviceSupportVideoPost();
    }

    public static boolean isSpringFestivalAvailable() {
        return isDeviceSupport("springFestival");
    }

    public static boolean isAlbumEditAvailable() {
        return isDeviceSupportAlbumEdit();
    }

    public static boolean isVlogAvailable() {
        return isDeviceSupportVlog();
    }

    /** Motion photos of the second format are edited by the installed media editor alone. */
    public static boolean isDeviceSupportMotionPhotoV2() {
        return !isNotSupportMediaEditor();
    }

    /**
     * Whether the photo holds the media editor's edit points (steps to re-edit); the installed editor reads them,
     * so none are found where it is missing.
     */
    public static boolean isHaveEditPoints(com.miui.gallery.model.BaseDataItem item) {
        return false;
    }

    /** Google-format motion photos are edited by the media editor of API 13 on. */
    public static boolean isSupportGoogleMotionPhotoEdit() {
        return com.miui.mediaeditor.utils.MediaEditorUtils.getMediaEditorApiForGalleryVersionCode() >= 13;
    }

    /** Other makers' motion photos are edited by the media editor of API 13 on. */
    public static boolean isSupportThirdMotionPhotoEdit() {
        return com.miui.mediaeditor.utils.MediaEditorUtils.getMediaEditorApiForGalleryVersionCode() >= 13;
    }

    /** The media editor's video-to-live function is ready (its library is on the device). */
    public static boolean isVideoToLiveAvailable() {
        return isDeviceSupport("video2Live");
    }

    /** Turning a video into a live photo is the installed media editor's. */
    public static boolean isDeviceSupportedVideoToLive() {
        return !isNotSupportMediaEditor();
    }
}
