/*
 * Declares the operations a manager of activity states offers. These cover starting states
 * (optionally for a result tagged with a request code), finishing them, and querying the state
 * count, last state id and pause or resume status. They also cover setting per-state transparency,
 * content panes and the canvas animations for the next transition.
 */
package com.miui.gallery.app;

import android.content.res.Configuration;
import android.os.Bundle;

import com.miui.gallery.anim.CanvasAnimation;
import com.miui.gallery.ui.GLView;

public interface AbstractStateManager {

    public Configuration getConfig();

    public void finishState(ActivityState state);

    public int getStateCount();

    public void startState(Class<? extends ActivityState> klass, Bundle data);

    public void startStateForResult(
            Class<? extends ActivityState> klass, int requestCode, Bundle data);

    public void finishOnlyThisState(ActivityState state);

    public int getLastStateId();

    public void setTransparent(ActivityState state, boolean transparent);

    /**
     * Takes the entering and exiting animations for the next transition between states, such as
     * those built by AnimationUtils.
     */
    public void overridePendingTransition(CanvasAnimation in, CanvasAnimation out);

    public boolean inStartState();

    public int getOrientation();

    public void setContentPane(GLView pane, int resId, ActivityState state);

    public boolean inPause();

    public boolean inResume();
}
