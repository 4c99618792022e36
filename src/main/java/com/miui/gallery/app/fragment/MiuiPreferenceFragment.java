package com.miui.gallery.app.fragment;

import android.graphics.Rect;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The base of the gallery's settings screens: the AndroidX preference fragment, whose subclasses load their
 * preferences in {@code onCreatePreferences}. Written from its subclasses.
 */
public abstract class MiuiPreferenceFragment extends PreferenceFragmentCompat {

    /** The window's content insets changed (as the vendor fragments hear it). */
    public void onContentInsetChanged(Rect contentInset) {
    }
}
