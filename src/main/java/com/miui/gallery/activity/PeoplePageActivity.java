package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.R;

/**
 * The people page that {@link com.miui.gallery.util.IntentUtil#gotoPeoplePage} opens by its action
 * (GalleryIntent.ACTION_VIEW_PEOPLE): its layout, people_page_activity, holds the people grid
 * (ui.PeoplePageFragment). Written from that intent and the layout, which no other screen of this build hosts.
 */
public class PeoplePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_page_activity);
        setTitle(R.string.people_page_label);
    }
}
