package com.miui.gallery.ui.album.main.base.config;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * What the album pages share of their look while the user drags an item: how long a press takes to pick the
 * item up, how long a dropped item takes back to its place and the interpolators of the list's item animations
 * (changes and moves ease out, new items ease in, removed ones speed up). A page style reads its own resources in
 * {@link #initResource()} and again on each configuration change.
 */
public abstract class BaseAlbumPageStyle {
    private int mEnterDragPressTimeout;
    private int mDragItemReturnToSourcePositionAnimDuration;
    private final Interpolator mChangeAnimInterpolator = new DecelerateInterpolator();
    private final Interpolator mMoveAnimInterpolator = new DecelerateInterpolator();
    private final Interpolator mAddAnimInterpolator = new AccelerateInterpolator();
    private final Interpolator mRemoveAnimInterpolator = new AccelerateInterpolator();

    public void initResource() {
        mEnterDragPressTimeout = ViewConfiguration.getLongPressTimeout();
        mDragItemReturnToSourcePositionAnimDuration =
                Resources.getSystem().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        initResource();
    }

    /** The press (ms) that picks an item up for dragging. */
    public int getEnterDragPressTimeout() {
        return mEnterDragPressTimeout;
    }

    /** How long (ms) a dropped item takes back to its place. */
    public int getDragItemReturnToSourcePositionAnimDuration() {
        return mDragItemReturnToSourcePositionAnimDuration;
    }

    public Interpolator getChangeAnimInterpolator() {
        return mChangeAnimInterpolator;
    }

    public Interpolator getMoveAnimInterpolator() {
        return mMoveAnimInterpolator;
    }

    public Interpolator getAddAnimInterpolator() {
        return mAddAnimInterpolator;
    }

    public Interpolator getRemoveAnimInterpolator() {
        return mRemoveAnimInterpolator;
    }
}
