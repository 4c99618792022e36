package com.miui.gallery.ui;

import android.os.Bundle;

import com.miui.gallery.activity.BaseActivity;
import com.miui.gallery.biz.story.all.ui.StoryListFragment;

/**
 * The screen of all story cards: it shows the story list (the fragment that the navigator shows in place of this
 * activity on a large screen). Written from its callers.
 */
public class AllCardActivity extends BaseActivity {
    private static final String TAG_STORY_LIST = "StoryListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startFragment(tag -> {
                StoryListFragment fragment = new StoryListFragment();
                fragment.setArguments(getIntent().getExtras());
                return fragment;
            }, TAG_STORY_LIST, false, true);
        }
    }
}
