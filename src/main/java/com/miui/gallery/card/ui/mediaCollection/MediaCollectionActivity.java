/*
 * Hosts a MediaCollectionFragment on a screen with the action bar hidden, adding the fragment only
 * on a fresh start.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;

@Deprecated
public class MediaCollectionActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getAppCompatActionBar() != null) {
            getAppCompatActionBar().hide(true);
        }

        setContentView(R.layout.activity_media_collection);
        // On recreation the fragment manager restores the fragment itself, so adding it here again
        // would stack a second copy.
        if (savedInstanceState == null) {
            initView();
        }
    }

    private void initView() {
        MediaCollectionFragment mediaCollectionFragment = new MediaCollectionFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.fragment_media_collection,mediaCollectionFragment);
        // This still commits if state was already saved; it may lose the transaction on a later
        // restore rather than throw.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
