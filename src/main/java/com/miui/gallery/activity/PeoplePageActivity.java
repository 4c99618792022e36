package com.miui.gallery.activity;

import android.os.Bundle;

import com.miui.gallery.ui.PeoplePageContentFragment;

/**
 * The people page that {@link com.miui.gallery.util.IntentUtil#gotoPeoplePage} opens by its action
 * (GalleryIntent.ACTION_VIEW_PEOPLE): it holds ui.PeoplePageContentFragment, whose layout,
 * people_page_activity, holds the people grid (ui.PeoplePageFragment); the content fragment sets the title, the
 * top margin and asks for a sync.
 */
public class PeoplePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startFragment(tag -> new PeoplePageContentFragment(), "PeoplePageContentFragment", false, true);
    }
}
