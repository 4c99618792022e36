package com.miui.gallery.app.fragment;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The base of the gallery's settings screens: the AndroidX preference fragment, whose subclasses load their
 * preferences in {@code onCreatePreferences}. Written from its subclasses.
 */
public abstract class MiuiPreferenceFragment extends PreferenceFragmentCompat {
}
