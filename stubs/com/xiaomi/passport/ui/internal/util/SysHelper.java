package com.xiaomi.passport.ui.internal.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Stand-in for the account SDK's page helpers (outside code that no registry serves): a new password's check. It
 * must be 8 to 16 characters (the rule the set-password page shows), hold a letter and a digit, and be typed the
 * same twice; the answer is the message to show, or null. Also a page's switch to another page in its container.
 */
public final class SysHelper {
    private SysHelper() {
    }

    public static String checkPassword(Context context, String password, String repeated) {
        if (TextUtils.isEmpty(password)) {
            return "Enter a password";
        }
        if (password.length() < 8 || password.length() > 16) {
            return "The password must be 8 to 16 characters";
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return "The password must hold letters and digits";
        }
        if (!password.equals(repeated)) {
            return "The passwords differ";
        }
        return null;
    }

    /** Puts the page in the container in place of the current one, on the back stack where asked. */
    public static void replaceToFragment(Activity activity, Fragment fragment, boolean addToBackStack,
            boolean allowStateLoss, int containerId) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
