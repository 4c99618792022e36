package com.miui.gallery.ui;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The photo page's fragment, as {@link com.miui.gallery.activity.PhotoPageActivity} finds it by the
 * tag "PhotoPageFragment". Written from that activity's calls (the AI actions and tap share). The
 * full photo page (its pager, bars and menu with the delete, edit and watermark items) is a later
 * part of this build, so this fragment only knows the photo the page was opened on: it gives that
 * photo's path, and refuses the actions that need the menu.
 */
public class PhotoPageFragment extends BasePhotoPageBarsDelegateFragment {
    private static final String TAG = "PhotoPageFragment";

    public boolean isContentViewVisible() {
        View view = getView();
        return isAdded() && view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The file of the photo the page was opened on (a file uri, or a uri whose row has _data); null if none. */
    public String getCurrentPhotoPath() {
        Uri uri = getActivity() != null ? getActivity().getIntent().getData() : null;
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "getCurrentPhotoPath: %s", e.getMessage());
            return null;
        }
    }

    /** Deleting goes through the photo page's menu (a later part): refused. */
    public boolean deleteByAIAction() {
        return false;
    }

    /** Editing goes through the photo page's menu (a later part): -3, the page cannot act. */
    public int editByAIAction(boolean ifEdit) {
        return -3;
    }

    /** The privacy watermark goes through the photo page's menu (a later part): -3, the page cannot act. */
    public int privacyWatermarkByAIAction() {
        return -3;
    }

    /** Sharing goes through the photo page's menu (a later part): not offered. */
    public boolean isSupportShare() {
        return false;
    }

    /** Nothing is shared by tap here (see {@link #isSupportShare}), so nothing to reload after a download. */
    public void refreshDataAfterTapShareDownload() {
    }
}
