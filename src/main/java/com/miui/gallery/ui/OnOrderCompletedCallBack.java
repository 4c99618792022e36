/*
 * Two callbacks: one dismisses, the other refreshes the card license fragment.
 */
package com.miui.gallery.ui;

public interface OnOrderCompletedCallBack {
    void onDismiss();
    void refreshCardLicenseFragment();
}
