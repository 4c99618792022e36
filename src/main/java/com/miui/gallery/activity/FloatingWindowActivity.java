package com.miui.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;

import com.miui.gallery.util.SplitUtils;

import miui.os.Build;

/**
 * The base of the small settings screens that float over the page that opened them (the Google and OneDrive
 * backup pages, the privacy and permission settings). The pages they open in turn ask it whether the split
 * mode is forced on them.
 */
public class FloatingWindowActivity extends BaseActivity {

    /**
     * The split mode is forced when the device splits its screens (a tablet or a large screen) and the starting
     * intent carries the split flag 0x10.
     */
    public boolean needForceSplit() {
        Intent intent = getIntent();
        boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (Build.IS_TABLET || largeScreen) && intent != null && (SplitUtils.getMiuiFlags(intent) & 0x10) != 0;
    }
}
