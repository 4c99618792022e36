package com.miui.gallery.app.activity;

import com.miui.gallery.app.StrategyContext;

import miuix.appcompat.app.AppCompatActivity;

/**
 * The base of the gallery's activities, on the vendor-style AppCompat activity. A screen (or one of its fragments)
 * may turn window strategies off for itself ({@link #requestDisableStrategy}).
 */
public class GalleryActivity extends AppCompatActivity {
    private final StrategyContext mStrategyContext = new StrategyContext();

    public void requestDisableStrategy(StrategyContext.DisableStrategyType type) {
        mStrategyContext.disable(type);
    }

    /** The activity itself, for code that is written for fragments and activities alike. */
    public androidx.fragment.app.FragmentActivity getActivity() {
        return this;
    }

    /** Whether the activity is resumed now (between onResume and onPause). */
    public boolean resumed() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    public StrategyContext getStrategyContext() {
        return mStrategyContext;
    }
}
