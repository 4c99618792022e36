package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;

/**
 * The gallery's settings page (the home menu's "Settings", {@link com.miui.gallery.util.IntentUtil#enterGallerySetting}):
 * it hosts {@link com.miui.gallery.ui.GallerySettingsFragment}, whose rows open the settings pages.
 */
public class GallerySettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_settings);
        setTitle(R.string.action_settings);
    }
}
