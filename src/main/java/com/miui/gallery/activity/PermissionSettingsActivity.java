/*
 * Hosts one fixed screen whose whole UI comes from a layout inflated after the base class setup.
 */
package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;

/**
 * FloatingWindowActivity showing the permission settings layout.
 */
public class PermissionSettingsActivity extends FloatingWindowActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_settings);
    }
}
