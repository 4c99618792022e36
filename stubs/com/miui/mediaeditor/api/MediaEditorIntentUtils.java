/*
 * Stand-in for the media editor app's intent helpers (com.miui.mediaeditor.api), which no registry serves: each
 * start* call opens one creation function of the media editor app (com.miui.mediaeditor) with the entrance that
 * the gallery names and whether the function's library is ready. Where the app is missing nothing resolves the
 * intent and the call does nothing.
 */
package com.miui.mediaeditor.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.miui.gallery.card.model.BaseMedia;
import com.miui.mediaeditor.config.MediaEditorAlbumType;

import java.util.ArrayList;
import java.util.List;

public class MediaEditorIntentUtils {
    private static final String TAG = "MediaEditorIntentUtils";
    private static final String PACKAGE_NAME = "com.miui.mediaeditor";
    private static final String ACTION_FUNCTION = "com.miui.mediaeditor.action.FUNCTION";

    private MediaEditorIntentUtils() {
    }

    private static void startFunction(Activity activity, String function, Boolean libraryAvailable, String entrance) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FUNCTION)
                .setPackage(PACKAGE_NAME)
                .putExtra("function", function)
                .putExtra("library_available", libraryAvailable != null && libraryAvailable)
                .putExtra("entrance", entrance);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w(TAG, "no media editor for " + function);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "start " + function + ": " + e);
        }
    }

    public static void startRecommendPhotoMovieWithEditorConfig(Activity activity, String entrance) {
        startFunction(activity, "photoMovie", true, entrance);
    }

    public static void startCollageFunctionActivityInMediaEditor(Activity activity, String function,
            Boolean libraryAvailable, String entrance) {
        startFunction(activity, function, libraryAvailable, entrance);
    }

    public static void startRecommendVlogWithEditorConfig(Activity activity, Boolean libraryAvailable, String entrance) {
        startFunction(activity, "vlog", libraryAvailable, entrance);
    }

    public static void startAutoVideoWithEditorConfig(Activity activity, Boolean libraryAvailable, String entrance) {
        startFunction(activity, "auto", libraryAvailable, entrance);
    }

    public static void startRecommendMagicMattingWithEditorConfig(Activity activity, Boolean libraryAvailable,
            String entrance) {
        startFunction(activity, "magicMatting", libraryAvailable, entrance);
    }

    public static void startMagicFunctionActivityInMediaEditor(Activity activity, String function,
            Boolean libraryAvailable, String entrance) {
        startFunction(activity, function, libraryAvailable, entrance);
    }

    public static void startSpringFestivalWithEditorConfig(Activity activity, Boolean libraryAvailable,
            String entrance) {
        startFunction(activity, "springFestival", libraryAvailable, entrance);
    }

    /** Whether the media editor's collage takes videos: its collage function lists video types. */
    public static boolean isCollageSupportVideoType() {
        FunctionModel collage = MediaEditorApiHelper.getFunctionModelMap().get("collage");
        if (collage == null) {
            return false;
        }
        for (String mimeType : collage.getFunctionSupportMimeType()) {
            if (mimeType != null && mimeType.startsWith("video/")) {
                return true;
            }
        }
        return false;
    }

    /** Asks the media editor to download the library of a function (albumEdit, photoMovie, vlog). */
    public static void loadLibraryInMediaEditor(Activity activity, String loadType) {
        startFunction(activity, loadType, false, "album");
    }

    /**
     * Opens the media editor's album edit (a video of an album's media) with the media (their files, keys and
     * ids), the album's name and id and its kind.
     */
    public static void startAlbumEdit(Activity activity, List<? extends BaseMedia> medias, String albumName,
            String albumId, MediaEditorAlbumType albumType) {
        if (activity == null || medias == null || medias.isEmpty()) {
            return;
        }
        ArrayList<String> uris = new ArrayList<>(medias.size());
        ArrayList<String> keys = new ArrayList<>(medias.size());
        long[] ids = new long[medias.size()];
        for (int i = 0; i < medias.size(); i++) {
            BaseMedia media = medias.get(i);
            uris.add(media.getUri());
            keys.add(media.getKey());
            ids[i] = media.getItemId();
        }
        Intent intent = new Intent(ACTION_FUNCTION)
                .setPackage(PACKAGE_NAME)
                .putExtra("function", "albumEdit")
                .putStringArrayListExtra("media_uris", uris)
                .putStringArrayListExtra("media_keys", keys)
                .putExtra("media_ids", ids)
                .putExtra("album_name", albumName)
                .putExtra("album_id", albumId)
                .putExtra("album_type", albumType != null ? albumType.name() : null);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w(TAG, "no media editor for albumEdit");
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "start albumEdit: " + e);
        }
    }

    /**
     * Opens the editor's export of a motion photo (the function: "exportGif" or "exportVideo") on the item's uri;
     * whether its original must be downloaded first goes with it.
     */
    public static void startExportForMotionPhotoInMediaEditor(Activity activity, String function,
            com.miui.gallery.model.BaseDataItem item, boolean needDownloadOriginal) {
        startItemFunction(activity, function, item, needDownloadOriginal);
    }

    /** Opens the editor's video-to-live function on the video item's uri. */
    public static void startVideoToLiveInMediaEditor(Activity activity, com.miui.gallery.model.BaseDataItem item) {
        startItemFunction(activity, "video2Live", item, false);
    }

    /** The request whose answer {@link ReEditorUtils#checkReEditorStack} reads after a paste. */
    public static final int REQUEST_PASTE_EDIT_POINTS = 30;

    /**
     * Asks the editor to paste the copied edit points onto the photos (the uris, each with its burst kind and
     * favourite state by index); the answer comes back as request {@link #REQUEST_PASTE_EDIT_POINTS}.
     */
    public static void pasteEditPoints(Activity activity, android.net.Uri[] uris,
            android.util.SparseArray<ReEditorUtils.ReEditorBean> beans, String from) {
        if (activity == null || uris == null || uris.length == 0) {
            return;
        }
        int[] burstTypes = new int[uris.length];
        boolean[] favorites = new boolean[uris.length];
        for (int i = 0; i < uris.length; i++) {
            ReEditorUtils.ReEditorBean bean = beans != null ? beans.get(i) : null;
            burstTypes[i] = bean != null ? bean.getBurstType() : 0;
            favorites[i] = bean != null && bean.getFavorite();
        }
        Intent intent = new Intent(ACTION_FUNCTION)
                .setPackage(PACKAGE_NAME)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("function", "pasteEditPoints")
                .putExtra("uris", uris)
                .putExtra("burst_types", burstTypes)
                .putExtra("favorites", favorites)
                .putExtra("from", from);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w(TAG, "no media editor for pasteEditPoints");
            return;
        }
        try {
            activity.startActivityForResult(intent, REQUEST_PASTE_EDIT_POINTS);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "start pasteEditPoints: " + e);
        }
    }

    /** Opens the editor's restore of an edited photo's original on the item's uri. */
    public static void restoreOriginImage(Activity activity, com.miui.gallery.model.BaseDataItem item) {
        startItemFunction(activity, "restoreOriginImage", item, false);
    }

    private static void startItemFunction(Activity activity, String function, com.miui.gallery.model.BaseDataItem item,
            boolean needDownloadOriginal) {
        if (activity == null || item == null || item.getContentUriForExternal() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_FUNCTION)
                .setPackage(PACKAGE_NAME)
                .setDataAndType(item.getContentUriForExternal(), item.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra("function", function)
                .putExtra("need_download_original", needDownloadOriginal);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.w(TAG, "no media editor for " + function);
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "start " + function + ": " + e);
        }
    }
}
