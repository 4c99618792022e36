package com.miui.gallery.ui.photoPage.bars.manager.edit;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;

/**
 * The base of the photo page's managers that hand the item shown to another app (an editor, the video player) and
 * take back what it saved: the page's activity, fragment and data, the started-editor mark, and the insert of a saved
 * file (into the media store when {@link #shouldInsertMediaStore()}) followed by the page's reload.
 * Written from its callers (VideoPlayManager).
 */
public abstract class UpdatableEditorManager {
    private static final String TAG = "UpdatableEditorManager";

    public final PhotoPageFragment mFragment;
    public final GalleryActivity mActivity;
    public final IDataProvider mDataProvider;
    /** True from the editor's start to its result. */
    public boolean mIsEditorStarted;

    public UpdatableEditorManager(IDataProvider provider, PhotoPageFragment fragment) {
        mDataProvider = provider;
        mFragment = fragment;
        mActivity = fragment != null && fragment.getActivity() instanceof GalleryActivity
                ? (GalleryActivity) fragment.getActivity() : null;
    }

    /** The package of the app that edits the item. */
    public abstract String getTargetPackageName();

    /** Whether a file that the editor saved is put into the media store before the page reloads. */
    public boolean shouldInsertMediaStore() {
        return false;
    }

    public void onStartEditor() {
        mIsEditorStarted = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIsEditorStarted = false;
    }

    /** The editor saved a file at path: the media store learns of it (when asked), then the page reloads. */
    public void insertAndNotifyDataSet(String path, boolean isTemp) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            DefaultLogger.w(TAG, "insertAndNotifyDataSet no file: " + path);
            return;
        }
        if (shouldInsertMediaStore() && !isTemp && mActivity != null) {
            MediaScannerConnection.scanFile(mActivity.getApplicationContext(), new String[]{path}, null, null);
        }
        if (mDataProvider != null) {
            mDataProvider.onContentChanged();
        }
    }

    public void onDestroy() {
        mIsEditorStarted = false;
    }
}
