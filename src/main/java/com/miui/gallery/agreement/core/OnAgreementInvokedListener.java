package com.miui.gallery.agreement.core;

/**
 * Told whether the user accepted the agreement that was shown.
 */
public interface OnAgreementInvokedListener {
    void onAgreementInvoked(boolean agreed);
}
