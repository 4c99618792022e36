/*
 * Base dialog fragment for transfer screens. It keeps the host activity from onAttach, and on
 * every resume it dismisses the subclass's showing dialog if no user is logged in.
 */
package com.miui.gallery.transfer.ui.fragment;

import android.app.Activity;
import android.content.Context;

import com.miui.gallery.transfer.GoogleSyncUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

public class TransferBaseFragment extends GalleryDialogFragment {
    public Activity mActivity;
    public AlertDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context, so attaching to a non-Activity context throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        // This check only covers a dialog the subclass stored in mDialog, and it runs before
        // super.onResume.
        if (!GoogleSyncUtils.isMiUserLogin()) {
            DefaultLogger.d("TransferBaseFragment", "user is not login, dismiss dialog");
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        super.onResume();
    }
}
