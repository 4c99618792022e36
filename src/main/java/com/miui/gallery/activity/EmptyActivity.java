/*
 * Activity that does nothing beyond GalleryActivity except inflate empty_activity_layout when it
 * is created.
 */
package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.app.activity.GalleryActivity;

public class EmptyActivity extends GalleryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.empty_activity_layout);
    }
}
