package com.miui.gallery.agreement.cn;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.R;
import com.miui.gallery.agreement.core.OnAgreementInvokedListener;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.widget.GalleryDialogFragment;

/**
 * The networking agreement as a dialog fragment, so that a screen that asks for it finds it again by its tag
 * after a recreation and gives it its listener anew: accepting stores the consent (as AgreementsUtils does) and
 * tells the listener true; declining or cancelling tells it false. Written from its callers (the burst page's
 * dialog manager).
 */
public class CustomCTANetworkAgreementInjector extends GalleryDialogFragment {
    private OnAgreementInvokedListener mListener;
    private boolean mAnswered;

    public void setListener(OnAgreementInvokedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.user_agreement2)
                .setPositiveButton(R.string.user_agree, (d, which) -> answer(true))
                .setNegativeButton(android.R.string.cancel, (d, which) -> answer(false))
                .create();
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        answer(false);
    }

    private void answer(boolean agree) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        if (agree) {
            BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        }
        if (mListener != null) {
            mListener.onAgreementInvoked(agree);
        }
    }
}
