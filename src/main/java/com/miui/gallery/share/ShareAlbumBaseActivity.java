package com.miui.gallery.share;

import android.os.Bundle;

import com.miui.gallery.activity.BaseActivity;

/**
 * The host of one share album page (written from its subclasses): it shows the fragment that the subclass makes, once,
 * under one tag, so that a recreated activity keeps the fragment it had.
 */
public abstract class ShareAlbumBaseActivity extends BaseActivity {
    private static final String TAG_FRAGMENT = "ShareAlbumFragment";

    public abstract ShareAlbumBaseFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFragment(tag -> createFragment(), TAG_FRAGMENT, false, true);
    }
}
