/*
 * Shows a JavaScript dialog from a web page as a dialog fragment and reports the user's choice
 * back through the page's JsResult. newInstance fills the text fields and the JsResult through the
 * setters, onAttach keeps the host Activity, and onCreateDialog builds the dialog from those
 * fields. The positive button confirms the result, while the negative button and dismissal cancel
 * it. onSaveInstanceState and onDestroy also cancel a non-null result, so the page still gets an
 * answer when the fragment is saved or torn down without a click.
 */
package com.miui.gallery.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;

import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

public class HybridAlertDialogFragment extends GalleryDialogFragment {
    public static String TAG = "HybridAlertDialogFragment";
    public Activity mActivity;
    public String mButtonNegativeMsg;
    public String mButtonPositiveMsg;
    public JsResult mJsResult;
    public String mMessage;
    public String mTitle;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the fragment is attached to an Activity;
        // onCreateDialog depends on this field being set first.
        this.mActivity = (Activity) context;
    }

    public static HybridAlertDialogFragment newInstance(String message, String title, String positiveMsg, String negativeMsg, JsResult jsResult) {
        HybridAlertDialogFragment hybridAlertDialogFragment = new HybridAlertDialogFragment();
        hybridAlertDialogFragment.setMessage(message);
        hybridAlertDialogFragment.setTitle(title);
        hybridAlertDialogFragment.setButtonPositiveMsg(positiveMsg);
        hybridAlertDialogFragment.setButtonNegativeMsg(negativeMsg);
        hybridAlertDialogFragment.setJsResult(jsResult);
        return hybridAlertDialogFragment;
    }

    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        // The title is applied only when non-empty, so a null or "" title gives a dialog with just
        // the message.
        if (!TextUtils.isEmpty(this.mTitle)) {
            builder.setTitle(this.mTitle);
        }
        builder.setMessage(this.mMessage);
        // The positive button is always added, even when its label is null or empty, so every
        // dialog has a way to confirm.
        builder.setPositiveButton(this.mButtonPositiveMsg, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                HybridAlertDialogFragment.this.onPositiveClick(dialogInterface, which);
            }
        });
        // The negative button is added only for a non-empty label, so an alert given only a
        // positive label shows a single button.
        if (!TextUtils.isEmpty(this.mButtonNegativeMsg)) {
            builder.setNegativeButton(this.mButtonNegativeMsg, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int which) {
                    HybridAlertDialogFragment.this.onNegativeClick(dialogInterface, which);
                }
            });
        }
        // Back press or a touch outside counts as cancel, so a dismissed dialog cancels the result
        // instead of leaving it unanswered.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                HybridAlertDialogFragment.this.onDialogCancel(dialogInterface);
            }
        });
        return builder.create();
    }

    public final void onPositiveClick(DialogInterface dialogInterface, int which) {
        // mJsResult is not null-checked here, so a fragment created without setJsResult throws on
        // click.
        this.mJsResult.confirm();
    }

    public final void onNegativeClick(DialogInterface dialogInterface, int which) {
        this.mJsResult.cancel();
    }

    public final void onDialogCancel(DialogInterface dialog) {
        this.mJsResult.cancel();
    }

    public void onSaveInstanceState(Bundle bundle) {
        JsResult jsResult = this.mJsResult;
        // The null check covers a fragment whose setJsResult was never called or was passed null.
        if (jsResult != null) {
            jsResult.cancel();
        }
        super.onSaveInstanceState(bundle);
    }

    public void onDestroy() {
        JsResult jsResult = this.mJsResult;
        if (jsResult != null) {
            jsResult.cancel();
        }
        super.onDestroy();
    }

    public void setJsResult(JsResult jsResult) {
        this.mJsResult = jsResult;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setButtonPositiveMsg(String positiveMsg) {
        this.mButtonPositiveMsg = positiveMsg;
    }

    public void setButtonNegativeMsg(String negativeMsg) {
        this.mButtonNegativeMsg = negativeMsg;
    }
}
