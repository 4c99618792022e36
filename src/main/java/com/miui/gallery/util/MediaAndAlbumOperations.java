package com.miui.gallery.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.adapter.CheckableAdapter;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.AddRemoveFavoriteMethod;
import com.miui.gallery.provider.deprecated.GalleryCloudColumns;
import com.miui.gallery.ui.DeletionTask;
import com.miui.gallery.util.logger.DefaultLogger;

import com.miui.mediaeditor.api.MediaEditorIntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import miuix.appcompat.app.AlertDialog;

/**
 * Operations on the gallery's media and albums through its provider.
 */
public class MediaAndAlbumOperations {
    private static final String TAG = "MediaAndAlbumOperations";

    /**
     * Takes the media (cloud table id) out of the favorites, through the cloud manager's favorite method.
     *
     * @return the favorite ids removed, or null when the method failed
     */
    public static long[] removeFromFavoritesById(long id) {
        Bundle extras = new Bundle();
        extras.putInt("add_remove_by", 1);
        extras.putInt("operation_type", 2);
        extras.putLongArray("extra_src_media_ids", new long[]{id});
        Bundle result = new Bundle();
        try {
            new AddRemoveFavoriteMethod().doExecute(GalleryApp.sGetAndroidContext(),
                    GalleryDBHelper.getInstance().getWritableDatabase(), MediaManager.getInstance(),
                    UUID.randomUUID().toString(), extras, result, new ArrayList<>());
        } catch (Exception e) {
            DefaultLogger.e("MediaAndAlbumOperations", "removeFromFavoritesById failed", e);
            return null;
        }
        return result.getLongArray("ids");
    }

    /**
     * Turns the auto-upload bit of the albums' attributes on or off, through the provider's album table. A manual
     * change also sets the bit that says the user chose it. Returns the number of albums changed.
     */
    public static int doChangeAutoUpload(Context context, long[] albumIds, boolean enable, boolean manual) {
        if (context == null || albumIds == null) {
            return 0;
        }
        int changed = 0;
        for (long albumId : albumIds) {
            String[] args = {String.valueOf(albumId)};
            Long attributes = SafeDBUtil.safeQuery(context, GalleryContract.Album.URI, new String[]{"attributes"},
                    "_id = ?", args, null, cursor -> cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null);
            if (attributes == null) {
                DefaultLogger.w(TAG, "doChangeAutoUpload: no album %d", albumId);
                continue;
            }
            long newAttributes = enable ? attributes | GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT
                    : attributes & ~GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_BIT;
            if (manual) {
                newAttributes |= GalleryCloudColumns.ATTRIBUTES_AUTO_UPLOAD_MANUAL;
            }
            if (newAttributes == attributes) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("attributes", newAttributes);
            changed += SafeDBUtil.safeUpdate(context, GalleryContract.Album.URI, values, "_id = ?", args);
        }
        DefaultLogger.d(TAG, "doChangeAutoUpload enable=%s changed %d of %d", enable, changed, albumIds.length);
        return changed;
    }

    /**
     * Asks whether to delete the media (count of them, the ids) of an album, then deletes them with a
     * {@link DeletionTask} (the reason code tells the cloud manager where the deletion came from) and tells the
     * listener. The cloud option is not offered in this build (its callers pass false). Cancelling calls the
     * cancel listener.
     */
    public static void delete(FragmentActivity activity, String tag, boolean showDeleteCloudOption,
            DeletionTask.OnDeletionCompleteListener listener, DialogInterface.OnClickListener cancelListener,
            long albumId, String albumName, int deleteReason, int count, long... ids) {
        if (activity == null || activity.isFinishing() || ids == null || ids.length == 0) {
            return;
        }
        DefaultLogger.d(TAG, "delete %d items of album %d (%s), dialog %s", count, albumId, albumName, tag);
        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(activity.getString(R.string.delete))
                .setMessage(activity.getString(R.string.delete_to_trash_tips))
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    DeletionTask.Param param = new DeletionTask.Param(ids, albumId, albumName, deleteReason, 0);
                    DeletionTask task = new DeletionTask();
                    task.setOnDeletionCompleteListener(listener);
                    task.showProgress(activity, param);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
                })
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }

    /** Hears the end of an operation on media, with the ids of the media that it ran on. */
    public interface OnCompleteListener {
        void onComplete(long[] keys);
    }

    /** {@link #doProduceCreation(Activity, OnCompleteListener, long[])} for the checked items of a list. */
    public static void doProduceCreation(Activity activity, OnCompleteListener listener,
            List<CheckableAdapter.CheckedItem> checkedItems) {
        long[] ids = new long[checkedItems == null ? 0 : checkedItems.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkedItems.get(i).getId();
        }
        doProduceCreation(activity, listener, ids);
    }

    /**
     * Makes a creation of the checked media: opens the media editor's collage function, then tells the listener
     * (the caller ends its action mode). The sheet that offers every creation
     * (ui.ProduceCreationDialogWithMediaEditorConfig) is not in this build, so the collage is the creation made.
     */
    public static void doProduceCreation(Activity activity, OnCompleteListener listener, long[] ids) {
        if (activity == null || activity.isFinishing() || ids == null || ids.length == 0) {
            return;
        }
        DefaultLogger.d(TAG, "doProduceCreation of %d items", ids.length);
        MediaEditorIntentUtils.startCollageFunctionActivityInMediaEditor(activity, "collage", true, "gallery_creation");
        if (listener != null) {
            listener.onComplete(ids);
        }
    }
}
