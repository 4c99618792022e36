package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.ui.SlimFragment;

/**
 * The space slim page: it holds {@link SlimFragment}, which runs the slim (the originals of backed-up photos are
 * replaced by their thumbnails) with its progress, or shows the result that the intent's "space_saved" carries
 * (the slim result notification of SpaceSlimmerJob). Written from those callers.
 */
public class SlimActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.slim_after_backuped_title);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SlimFragment(), "SlimFragment")
                    .commit();
        }
    }
}
