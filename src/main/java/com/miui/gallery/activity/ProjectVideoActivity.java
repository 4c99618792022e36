/*
 * Shows one media item, passed as a serializable extra, in a fragment and finishes at once when
 * the extra is absent. The landscape direction strategy is disabled before the layout is set. The
 * fragment goes into fragment_container through getFragmentContainerId.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.app.StrategyContext;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.ProjectVideoFragment;
import com.miui.gallery.util.logger.DefaultLogger;

public class ProjectVideoActivity extends BaseActivity {
    private static final String TAG = "Cast_ProjectVideoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestDisableStrategy(StrategyContext.DisableStrategyType.LANDSCAPE_DIRECTION);
        setContentView(R.layout.activity_project_video);
        Intent intent = getIntent();
        if (intent.getSerializableExtra("video_drariro_target") == null) {
            DefaultLogger.w(TAG, "Extras is null ,finish");
            finish();
            return;
        }
        // The cast throws ClassCastException if the extra is a Serializable of some other type.
        BaseDataItem baseDataItem = (BaseDataItem) intent.getSerializableExtra("video_drariro_target");
        if (baseDataItem == null) {
            DefaultLogger.w(TAG, "BaseDataItem is null ,finish");
            finish();
            return;
        }
        // Both finish paths return before this point, so the fragment is never created without an
        // item. It is tagged with TAG.
        startFragment(tag -> {
            return new ProjectVideoFragment(baseDataItem);
        }, TAG, true, true);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }
}
