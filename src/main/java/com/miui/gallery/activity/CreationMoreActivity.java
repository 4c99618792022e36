/*
 * Hosts a CreationMoreFragment in the window content, titles the page from the page_type extra,
 * colours the action bar, and forwards activity results to the fragment.
 */
package com.miui.gallery.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.ui.CreationMoreFragment;

public class CreationMoreActivity extends BaseActivity {
    public CreationMoreFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or unrecognised page_type leaves the default title.
        String type = getIntent().getStringExtra("page_type");
        if ("creation".equals(type)) {
            setTitle(R.string.operation_produce);
        } else if ("more".equals(type)) {
            setTitle(R.string.more);
        }
        // The field is set inside the factory and again from startFragment's return value.
        mFragment = (CreationMoreFragment) startFragment(s -> {
            mFragment = new CreationMoreFragment();
            return mFragment;
        }, "CreationMoreFragment", false, true);
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.creation_more_window_bg_color)));
    }

    @Override
    public int getFragmentContainerId() {
        return android.R.id.content;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no fragment is held are dropped.
        if (mFragment != null) {
            mFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
