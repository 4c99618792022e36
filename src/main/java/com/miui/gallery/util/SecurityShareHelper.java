package com.miui.gallery.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miui.gallery.R;
import com.miui.gallery.picker.helper.PickViewModel;
import com.miui.gallery.preference.PreferenceHelper;
import com.miui.gallery.ui.photoPage.bars.manager.ChoiceManagerBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's side of the privacy protection of picked photos: before a pick is handed back, the photos' location
 * and camera information is cleaned out (when the picker's switches ask for it) by the security center's cleaner
 * ({@link com.miui.securityshare.SecurityShareHelper#cleanImageInfo}), off the main thread with a progress dialog.
 */
public class SecurityShareHelper {
    private static final ExecutorService CLEANER = Executors.newSingleThreadExecutor();

    private static final String KEY_LAST_DOWNLOAD_ORIGIN_FILE_TIME = "security_share_last_download_origin_file_time";

    private SecurityShareHelper() {
    }

    /** The security center, whose cleaner reads the shared files (it gets read access to them). */
    /**
     * The file that a uri names: a file uri's path, or the data column of a content uri (null when the
     * provider gives none).
     */
    public static java.io.File uriToFile(Uri uri, android.content.Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() != null ? new java.io.File(uri.getPath()) : null;
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[] {android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return new java.io.File(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static String getSharePackageName() {
        return "com.miui.securitycenter";
    }

    /** Keeps when a share last downloaded an original picture (time in milliseconds). */
    public static void setLastDownloadOriginFileTime(long time) {
        PreferenceHelper.putLong(KEY_LAST_DOWNLOAD_ORIGIN_FILE_TIME, time);
    }

    /** Hears the cleaned uris, one per picked uri in the pick's order (the given ones when nothing was cleaned). */
    public interface OnCleanFinishListener {
        void onCleanFinish(List<Uri> uris);
    }

    /**
     * Cleans the picked photos as the picker's switches (hide location, hide camera) ask, and tells the listener on
     * the main thread; the progress listener hears the start and the end.
     */
    public static void cleanImageInfoAsyncWhenPicker(Activity activity, ArrayList<Uri> uris,
            OnCleanFinishListener listener, ChoiceManagerBase.ImageCleanProgressListener progressListener,
            PickViewModel viewModel) {
        boolean hideLocation = Boolean.TRUE.equals(viewModel.getHideLocationInfoEnable().getValue());
        boolean hideCamera = Boolean.TRUE.equals(viewModel.getHideCameraInfoEnable().getValue());
        if (!hideLocation && !hideCamera) {
            listener.onCleanFinish(uris);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (progressListener != null) {
            progressListener.onCleanStart();
        }
        CLEANER.execute(() -> {
            List<Uri> cleaned = com.miui.securityshare.SecurityShareHelper.cleanImageInfo(
                    activity.getApplicationContext(), new ArrayList<>(uris), false);
            main.post(() -> {
                if (progressListener != null) {
                    progressListener.onCleanEnd();
                }
                listener.onCleanFinish(cleaned);
            });
        });
    }

    /** The progress dialog shown while the picked photos are cleaned. */
    public static class SecureShareProgressDialogHelper {
        private ProgressDialog mDialog;

        public void show(Activity activity) {
            if (activity == null || activity.isFinishing() || mDialog != null) {
                return;
            }
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(activity.getString(R.string.privacy_protect_settings_title));
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
        }

        public void dismiss() {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
        }
    }
}
