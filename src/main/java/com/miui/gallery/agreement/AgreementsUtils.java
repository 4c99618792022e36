package com.miui.gallery.agreement;

import android.app.Activity;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.R;
import com.miui.gallery.agreement.core.OnAgreementInvokedListener;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The user agreement for networking: until the user accepts it the gallery keeps off the network
 * ({@link BaseGalleryPreferences.CTA#canConnectNetwork()}). The dialog asks the user; accepting stores the
 * consent, declining stores nothing, and either answer goes to the listener. Cancelling the dialog counts as
 * declining.
 */
public class AgreementsUtils {
    private static final String TAG = "AgreementsUtils";

    private AgreementsUtils() {
    }

    public static boolean isNetworkingAgreementAccepted() {
        return BaseGalleryPreferences.CTA.canConnectNetwork();
    }

    public static void showUserAgreements(Activity activity, OnAgreementInvokedListener listener) {
        showUserAgreements(activity, false, listener);
    }

    /**
     * @param showWhenLocked the dialog shows over the lock screen, as the screen that asks does
     */
    public static void showUserAgreements(Activity activity, boolean showWhenLocked, OnAgreementInvokedListener listener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            DefaultLogger.w(TAG, "showUserAgreements: no activity to show in");
            return;
        }
        final boolean[] answered = new boolean[1];
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.user_agreement2)
                .setPositiveButton(R.string.user_agree, (d, which) -> {
                    answered[0] = true;
                    BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
                    if (listener != null) {
                        listener.onAgreementInvoked(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    answered[0] = true;
                    if (listener != null) {
                        listener.onAgreementInvoked(false);
                    }
                })
                .setOnDismissListener(d -> {
                    if (!answered[0] && listener != null) {
                        listener.onAgreementInvoked(false);
                    }
                })
                .create();
        if (showWhenLocked && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        dialog.show();
    }

    /**
     * Asks for the networking agreement where it is not accepted yet; an accepted one answers at once.
     */
    public static void showNetworkingAgreement(Activity activity, OnAgreementInvokedListener listener) {
        if (isNetworkingAgreementAccepted()) {
            if (listener != null) {
                listener.onAgreementInvoked(true);
            }
            return;
        }
        showUserAgreements(activity, false, listener);
    }
}
