package com.miui.gallery.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;

/**
 * The page that clears an album's local copies (album_id, album_name, other_share_album extras): it hosts
 * {@link com.miui.gallery.ui.AlbumDetailClearLocalFileFragment}, which titles the framework action bar with the
 * album's name; the result is OK when copies were removed.
 */
public class AlbumDetailClearLocalFileActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail_clear_local_activity);
    }
}
