/*
 * Hosts the ignored-people fragment declared in its layout and passes every activity result on to
 * it.
 */
package com.miui.gallery.activity.facebaby;

import android.content.Intent;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.ui.IgnorePeoplePageFragment;

public class IgnorePeoplePageActivity extends BaseActivity {
    public IgnorePeoplePageFragment mFragment;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ignore_people_page_activity);
        this.mFragment = (IgnorePeoplePageFragment) getSupportFragmentManager().findFragmentById(R.id.ignore_people_page_fragment);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // mFragment is used without a null check, so this relies on onCreate having found the
        // fragment in the layout.
        this.mFragment.onActivityResult(requestCode, resultCode, intent);
    }
}
