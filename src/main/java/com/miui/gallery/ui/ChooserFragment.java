package com.miui.gallery.ui;

import androidx.fragment.app.Fragment;

/**
 * The share chooser. Written from its callers, which name only the package of the messenger that a share album's
 * family invitations go to.
 */
public class ChooserFragment extends Fragment {
    public static final String INTENT_PACKAGENAME_WECHAT = "com.tencent.mm";
}
