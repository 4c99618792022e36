/*
 * Shows a floating settings screen that hosts a backup-settings fragment from its layout, with a
 * button that turns backup off. The button hands off to the backup helper, records a click event
 * and closes the screen. Results from other activities are passed on to the fragment, and each
 * resume records a page view.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miui.gallery.R;
import com.miui.gallery.transfer.GoogleSyncTrackUtils;
import com.miui.gallery.transfer.logic.backup.GoogleBackupHelper;
import com.miui.gallery.ui.GoogleBackupSettingsFragment;
import com.miui.gallery.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class GoogleBackupSettingsActivity extends FloatingWindowActivity {

    /**
     * Null when the layout has no fragment with that id, which onActivityResult checks for.
     */
    public GoogleBackupSettingsFragment mFragment;

    public View mDisableBackupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_backup_settings);
        mFragment = (GoogleBackupSettingsFragment) getSupportFragmentManager().
                findFragmentById(R.id.google_backup_setting);
        mDisableBackupButton = findViewById(R.id.google_turn_off_backup);
        mDisableBackupButton.setOnClickListener(v -> {
            // The helper gets only a weak reference to this activity, and the activity finishes
            // right after the hand-off.
            GoogleBackupHelper.getSingleton().jumpToOpenBackupSettingsInPhotos(new WeakReference<>(this));
            trackClickCloseBtn();
            finish();
        });
        View buttonLayout = findViewById(R.id.button_layout);
        // The insets listener is attached only when the layout has the button container and the
        // activity is still alive.
        if (buttonLayout != null && !isFinishing() && !isDestroyed()) {
            ViewUtils.setOnApplyWindowInsetsListener(buttonLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen records another view.
        GoogleSyncTrackUtils.trackView("403.102.3.1.29904");
    }

    public final void trackClickCloseBtn() {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.102.3.1.29905");
        params.put("element_name", "close_backup_btn");
        GoogleSyncTrackUtils.trackClick(params);
    }
}
