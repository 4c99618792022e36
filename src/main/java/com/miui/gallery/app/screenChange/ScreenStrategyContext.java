package com.miui.gallery.app.screenChange;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The screen state of an activity that lays itself out by the screen's size: the size and the configuration
 * that the activity was made with.
 */
public class ScreenStrategyContext {
    private final Activity mActivity;
    private ScreenSize mScreenSize;
    private Configuration mConfiguration;

    public ScreenStrategyContext(Activity activity) {
        mActivity = activity;
    }

    /** Keeps the size and configuration of the activity as it is made. */
    public void handleWhenCreate(ScreenSize screenSize, Configuration configuration) {
        mScreenSize = screenSize;
        mConfiguration = new Configuration(configuration);
    }
}
