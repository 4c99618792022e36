/*
 * Remembers whether a started menu task was one of the actions that need a refresh: clustering by
 * time, location or camera, or a slideshow. Only onStart sets the flag, and it stays set until
 * resetExcuteRefeshTask, so callers check it and then reset it.
 */
package com.miui.gallery.ui;

import com.miui.gallery.R;

public class TaskListenerForRefresh implements MenuExecutor.TaskListener {
    private final int[] mActionNeedRefreshs = {R.id.action_cluster_time,
            R.id.action_cluster_location, R.id.action_cluster_camera,
            R.id.action_slideshow
    };

    public  boolean mExcuteRefeshTask = false;

    @Override
    public void onStart(int action) {
        for (int menuForRefresh : mActionNeedRefreshs) {
            if (action == menuForRefresh) {
                mExcuteRefeshTask = true;
                break;
            }
        }
    }

    public boolean isExcuteRefeshTask() {
        return mExcuteRefeshTask;
    }

    public void resetExcuteRefeshTask() {
        mExcuteRefeshTask = false;
    }
}
