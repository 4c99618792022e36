package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;

/**
 * FloatingWindowActivity showing the privacy settings layout.
 */

public class PrivacySettingsActivity extends FloatingWindowActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base floating window setup runs before this settings layout is inflated.
        setContentView(R.layout.privacy_settings);
    }

}
