package com.miui.gallery.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;

/**
 * Asks the user to confirm the privacy password before a private album opens. The vendor's privacy password
 * screen is not on this device, so the system's device credential screen confirms it; the fragment hears the
 * answer in onActivityResult with request code 36. Without a device credential nothing can be confirmed and the
 * answer is "cancelled". Written from its callers.
 */
public class AuthenticatePrivacyPasswordFragment {
    public static final int REQUEST_CODE_AUTHENTICATE = 36;

    private AuthenticatePrivacyPasswordFragment() {
    }

    @SuppressWarnings("deprecation")
    public static void startAuthenticatePrivacyPassword(Fragment fragment) {
        Context context = fragment.getContext();
        KeyguardManager keyguard = context == null ? null
                : (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguard == null ? null
                : keyguard.createConfirmDeviceCredentialIntent(context.getString(R.string.app_name), null);
        if (intent == null) {
            // Answered after the caller's own start has finished.
            new Handler(Looper.getMainLooper()).post(() ->
                    fragment.onActivityResult(REQUEST_CODE_AUTHENTICATE, Activity.RESULT_CANCELED, null));
            return;
        }
        fragment.startActivityForResult(intent, REQUEST_CODE_AUTHENTICATE);
    }
}
