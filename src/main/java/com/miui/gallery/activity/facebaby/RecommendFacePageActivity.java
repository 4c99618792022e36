/*
 * Hosts the face recommendation fragment and makes sure the fragment's onActivityFinish runs
 * before the activity finishes. This holds whether finish is called directly or comes from the
 * back key.
 */
package com.miui.gallery.activity.facebaby;

import android.os.Bundle;
import android.view.KeyEvent;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.ui.RecommendFacePageFragment;

public class RecommendFacePageActivity extends BaseActivity {
    public RecommendFacePageFragment mRecommendFaceFragment;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.recommend_face_page_activity);
        this.mRecommendFaceFragment = (RecommendFacePageFragment) getSupportFragmentManager().findFragmentById(R.id.recommend_face_fragment);
    }

    /**
     * The fragment is told first, while the activity has not yet started finishing.
     */
    public void finish() {
        this.mRecommendFaceFragment.onActivityFinish();
        super.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key other than back returns false without going through super.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Back goes through the overridden finish, so the fragment hook runs here too.
        finish();
        return true;
    }
}
