package com.miui.gallery.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Opens the share pages of a shared album: the page that shares it with others, and the page that manages it (its
 * sharers; a home album's home). Each page reads the album from the intent's "share_path" (see
 * ShareAlbumBaseFragment) beside the extras that the caller hands on.
 */
public class UIHelper {
    private static final String TAG = "UIHelper";
    private static final String SHARE_PAGE = "com.miui.gallery.share.ShareAlbumInviteActivity";
    private static final String MANAGE_PAGE = "com.miui.gallery.share.ShareAlbumManageActivity";

    private UIHelper() {
    }

    /** The page that shares the album at path with others. */
    public static void showShareDialog(Activity activity, Bundle bundle, Path path) {
        if (activity == null || path == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, SHARE_PAGE);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("share_path", path);
        start(activity, intent, -1);
    }

    /**
     * The manage page of the shared album at path (its sharers; a home album's names its home), with the extras of
     * extras (the album's page's intent) and of bundle; albumName, when given, is the name that the page shows.
     * Started for a result when requestCode is positive.
     */
    public static void goToShareAlbumManagePage(Activity activity, Bundle bundle, Path path, int requestCode,
            boolean isHome, String albumName, Intent extras, View view) {
        if (activity == null || path == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, MANAGE_PAGE);
        if (extras != null && extras.getExtras() != null) {
            intent.putExtras(extras.getExtras());
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (albumName != null) {
            intent.putExtra("album_name", albumName);
        }
        intent.putExtra("share_path", path);
        // what the manage page may do, as bits: 1 the album is this account's, 2 a home album, 4 a baby album
        intent.putExtra("share_album_manage_flag", (path.isOtherShared() ? 0 : 1) | (isHome ? 2 : 0)
                | (intent.hasExtra("baby_info") ? 4 : 0));
        start(activity, intent, requestCode);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            DefaultLogger.w(TAG, "no page for %s: %s", intent.getComponent(), e.getMessage());
        }
    }

    /** Shows a short message. */
    public static void toast(Context context, CharSequence text) {
        ToastUtils.makeText(context, text);
    }

    /** Tells the user that the share album was not made (code: the server's or the caller's error code, logged). */
    public static void toastCreateShareAlbumFail(Activity activity, int code) {
        DefaultLogger.w(TAG, "create share album failed: " + code);
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.makeText(activity, R.string.create_new_album_failed);
        }
    }

    /** Tells the user that a share album request failed (error: the server's error code, logged). */
    public static void toastError(int error) {
        toastError(GalleryApp.sGetAndroidContext(), error);
    }

    /** Tells the user that a share album request failed (error: the server's error code, logged). */
    public static void toastError(Context context, int error) {
        DefaultLogger.w(TAG, "share album request failed: " + error);
        if (context != null) {
            ToastUtils.makeText(context, R.string.operation_failed);
        }
    }
}
