package com.miui.gallery.app.fragment;

/**
 * The gallery's fragment base under the name that the older task classes hold it by (only weakly,
 * as the owner of a running job).
 */
public class MiuiFragment extends GalleryFragment {
}
