/*
 * Builds a cancelable confirmation dialog for ignoring a face album, with its message rendered
 * from HTML in a string resource. The confirm and cancel listeners are read only when the dialog
 * is created, so they must be assigned beforehand; changing them later does not reach the OK and
 * Cancel buttons.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

public class FaceAlbumIgnoreTipFragment extends GalleryDialogFragment {

    public DialogInterface.OnClickListener mConfirmListener;
    public DialogInterface.OnClickListener mCancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getString(R.string.ignore_album))
                .setMessage(Html.fromHtml(getActivity().getString(R.string.ignore_alert_tip_content)))
                .setPositiveButton(R.string.ok, mConfirmListener)
                .setNegativeButton(R.string.cancel, mCancelListener)
                .create();
    }
}
