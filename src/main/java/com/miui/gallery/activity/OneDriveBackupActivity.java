/*
 * Inflates a layout that holds a backup fragment, looks that fragment up by id, and forwards every
 * activity result to it, so results delivered to this activity also reach the fragment.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.ui.OneDriveBackupFragment;

public class OneDriveBackupActivity extends FloatingWindowActivity {
    public OneDriveBackupFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onedrive_backup);
        this.mFragment = (OneDriveBackupFragment) getSupportFragmentManager().findFragmentById(R.id.onedrive_backup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // findFragmentById gives null when the layout has no fragment with that id, and forwarding
        // is skipped in that case.
        if (this.mFragment != null) {
            this.mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
