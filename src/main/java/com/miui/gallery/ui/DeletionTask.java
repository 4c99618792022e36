package com.miui.gallery.ui;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.method.cloud.delete.task.album.DeleteAlbum;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Deletes media (to the trash bin, as the cloud manager's delete method decides) or whole albums off the main
 * thread, with a progress dialog, and tells the listener how many were deleted and which ids (a media delete that
 * deletes none of its items tells the user it failed). Written from its callers.
 */
public class DeletionTask extends ProcessTaskForStoragePermissionMiss<DeletionTask.Param, long[]> {
    private static final String TAG = "DeletionTask";

    public interface OnDeletionCompleteListener {
        void onDeleted(int count, long[] ids);
    }

    /** What to delete: media ids (with the album they are deleted from) or album ids; and why (the reason code). */
    public static class Param implements Serializable {
        public static final int DELETE_BY_MEDIA_ID = 0;
        public static final int DELETE_BY_ALBUM_ID = 2;

        public final long[] mIds;
        public final int mDeleteOptions;
        public final int mDeleteReason;
        public final long mAlbumId;
        public final String mAlbumName;
        public final int mDeleteBy;

        /** Albums: the ids are album ids, each album is deleted with its media. */
        public Param(long[] ids, int deleteOptions, int deleteReason) {
            mIds = ids;
            mDeleteOptions = deleteOptions;
            mDeleteReason = deleteReason;
            mAlbumId = -1;
            mAlbumName = null;
            mDeleteBy = DELETE_BY_ALBUM_ID;
        }

        /** Media of an album (album -1 or a virtual album when they come from a mixed list). */
        public Param(long[] ids, long albumId, String albumName, int deleteReason, int deleteOptions) {
            mIds = ids;
            mDeleteOptions = deleteOptions;
            mDeleteReason = deleteReason;
            mAlbumId = albumId;
            mAlbumName = albumName;
            mDeleteBy = DELETE_BY_MEDIA_ID;
        }

        public int getItemsCount() {
            return mIds == null ? 0 : mIds.length;
        }
    }

    private OnDeletionCompleteListener mDeletionCompleteListener;
    private FragmentActivity mActivity;

    public DeletionTask() {
        super(DeletionTask::delete);
        setCompleteListener(result -> {
            if (mDeletionCompleteListener != null) {
                mDeletionCompleteListener.onDeleted(result != null ? result.length : 0, result);
            }
        });
    }

    public void setOnDeletionCompleteListener(OnDeletionCompleteListener listener) {
        mDeletionCompleteListener = listener;
    }

    /** The activity that shows the progress when {@link #showProgress(FragmentActivity, Param)} gets none. */
    public void setFragmentActivityForStoragePermissionMiss(FragmentActivity activity) {
        mActivity = activity;
    }

    public void showProgress(FragmentActivity activity, Param param) {
        FragmentActivity host = activity != null ? activity : mActivity;
        if (host != null) {
            showProgress(host, host.getString(R.string.delete_in_process));
        }
    }

    private static long[] delete(Param[] params) {
        Context context = AndroidContext.sGetAndroidContext();
        ArrayList<Long> deleted = new ArrayList<>();
        for (Param param : params) {
            if (param == null || param.mIds == null) {
                continue;
            }
            if (param.mDeleteBy == Param.DELETE_BY_ALBUM_ID) {
                for (long albumId : param.mIds) {
                    try {
                        DeleteAlbum deleteAlbum = new DeleteAlbum(context,
                                GalleryDBHelper.getInstance().getWritableDatabase(), null, albumId,
                                param.mDeleteReason, false);
                        if (deleteAlbum.run(GalleryDBHelper.getInstance().getWritableDatabase(),
                                MediaManager.getInstance()) > 0) {
                            deleted.add(albumId);
                        }
                    } catch (Exception e) {
                        DefaultLogger.e(TAG, "delete album " + albumId + " failed", e);
                    }
                }
            } else {
                // the ids of the items deleted (the delete method leaves out those that failed); null: it failed
                long[] ids = CloudUtils.deleteById(context, param.mDeleteOptions, param.mDeleteReason, param.mIds);
                if (ids != null) {
                    for (long id : ids) {
                        deleted.add(id);
                    }
                }
                if ((ids == null || ids.length == 0) && param.mIds.length > 0) {
                    ToastUtils.makeText(context, R.string.operation_failed);
                }
            }
        }
        long[] result = new long[deleted.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = deleted.get(i);
        }
        return result;
    }
}
