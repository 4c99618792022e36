package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.GalleryIntent;

/**
 * The cloud guide's welcome page that the slim notification (SlimNotificationJob, extras "guide_slim" and
 * "cloud_guide_source") opens: it offers to free the space of backed-up photos. Opening it from the notification
 * marks the notification clicked, so it is not shown again; its button turns the slim after backup on and opens
 * the slim page ({@link SlimActivity}). Written from those callers.
 */
public class CloudGuideWelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.slim_tip_title);
        setContentView(R.layout.slim_layout);
        Intent intent = getIntent();
        boolean guideSlim = intent.getBooleanExtra(GalleryIntent.EXTRA_GUIDE_SLIM, false);
        if (guideSlim && intent.getSerializableExtra("cloud_guide_source") == GalleryIntent.CloudGuideSource.NOTIFICATION) {
            GalleryPreferences.CloudGuide.setSlimNotificationClicked();
        }
        ((TextView) findViewById(R.id.primary_text)).setText(R.string.slim_after_backuped_summary);
        ((TextView) findViewById(R.id.secondary_text)).setText(R.string.slim_introduce);
        Button button = findViewById(R.id.ok);
        button.setVisibility(View.VISIBLE);
        if (guideSlim) {
            button.setText(R.string.slim_now);
            button.setOnClickListener(v -> {
                GalleryPreferences.Sync.setSlimAfterBackuped(true);
                startActivity(new Intent(this, SlimActivity.class));
                finish();
            });
        } else {
            button.setOnClickListener(v -> finish());
        }
    }
}
