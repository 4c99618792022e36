package com.miui.gallery.ui;

import miuix.preference.PreferenceFragment;

/**
 * The base of the gallery's settings pages: a preference list (the UI library's preference fragment) that each
 * page fills from its own preference screen.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
}
