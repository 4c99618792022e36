package com.miui.gallery.ui;

import android.content.Context;

import com.miui.gallery.R;
import com.miui.gallery.util.BaseNetworkUtils;

import miuix.appcompat.app.AlertDialog;

/**
 * Asks before work that uses a metered (mobile) network: on such a network a dialog asks the user, on any
 * other the work goes on at once. The callback hears whether the work may go on.
 */
public class NetworkConsider {
    /** Whether the user has agreed, in this run of the app, that work may use the metered network. */
    public static boolean sAgreedUsingMeteredNetwork;

    public interface OnConfirmed {
        /** allow: the work may use the network; isMetered: the user was asked because the network is metered. */
        void onConfirmed(boolean allow, boolean isMetered);
    }

    private NetworkConsider() {
    }

    public static void consider(Context context, OnConfirmed callback) {
        consider(context, false, callback);
    }

    /** cancelable: whether a tap outside or back closes the question (as a refusal). */
    public static void consider(Context context, boolean cancelable, OnConfirmed callback) {
        if (!BaseNetworkUtils.isActiveNetworkMetered()) {
            callback.onConfirmed(true, false);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.download_tip)
                .setMessage(R.string.syncing_gprs_title)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    sAgreedUsingMeteredNetwork = true;
                    callback.onConfirmed(true, true);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onConfirmed(false, true))
                .setOnCancelListener(dialog -> callback.onConfirmed(false, true))
                .show();
    }
}
