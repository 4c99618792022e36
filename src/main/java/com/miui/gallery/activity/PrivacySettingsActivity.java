/*
 * Picks one of two screens at creation from a boolean extra. The private album branch builds its
 * UI in code, while the other branch inflates a settings layout.
 */
package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.ui.SecretAlbumFragment;

/**
 * FloatingWindowActivity showing the privacy settings layout; with "enter_private_album"
 * ({@link com.miui.gallery.util.IntentUtil#enterPrivateAlbum}) it shows the private album instead.
 */

public class PrivacySettingsActivity extends FloatingWindowActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("enter_private_album", false)) {
            setTitle(R.string.alert_secret_album_title);
            // The fragment is added only on first creation, because the fragment manager restores
            // the earlier SecretAlbumFragment after recreation and adding it again would duplicate
            // it.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                        SecretAlbumFragment.newInstance(getString(R.string.alert_secret_album_title)),
                        "SecretAlbumFragment").commit();
            }
            // Returning here keeps the settings layout out of this mode, leaving only the title
            // and the album fragment.
            return;
        }
        setContentView(R.layout.privacy_settings);
    }

}
