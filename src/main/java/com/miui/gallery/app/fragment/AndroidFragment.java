package com.miui.gallery.app.fragment;

import androidx.fragment.app.Fragment;

/**
 * A plain AndroidX fragment for the gallery's fragments that make their view themselves ({@code onCreateView})
 * rather than through the vendor fragment's {@code onInflateView}. Written from its subclasses.
 */
public class AndroidFragment extends Fragment {
}
