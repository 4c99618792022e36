/*
 * Supplies screenshot helper details: the service component comes from a string resource, and the
 * primary content user is the user of the top child task in the first visible, non-pinned root
 * task on the default display. init sets the task manager service that this lookup uses.
 */
package com.android.internal.util;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.app.WindowConfiguration;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;
import android.view.Display;

import java.util.List;

public class ScreenshotHelperStubImpl implements ScreenshotHelperStub {

    private static final String TAG = "ScreenshotHelperStub";

    private UserManager mUm;
    private IActivityTaskManager mAtmService;
    private boolean mIsInitialized;

    @Override
    public void init(Context context) {
        mUm = (UserManager) context.getSystemService(Context.USER_SERVICE);
        mAtmService = ActivityTaskManager.getService();
        mIsInitialized = true;
    }

    @Override
    public String getServiceComponent(Context context) {
        return context.getResources().getString(17040173);
    }

    /**
     * Falls back to the caller's own user id when no root task qualifies or any exception is
     * thrown, including the one raised when init has not run and the service is still null.
     */
    private int getPrimaryContentUserId() {
        try {
            List<ActivityTaskManager.RootTaskInfo> stackList =
                    mAtmService.getAllRootTaskInfosOnDisplay(Display.DEFAULT_DISPLAY);
            for (ActivityTaskManager.RootTaskInfo info : stackList) {
                // Use the top child task of the first visible non-PiP root task.
                if (nonPipVisibleTask(info)) {
                    int topChildTaskIndex = info.childTaskIds.length - 1;
                    return info.childTaskUserIds[topChildTaskIndex];
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get primary content userId", e);
        }
        return UserHandle.myUserId();
    }

    /**
     * The last check keeps the index length - 1 used by the caller from going negative.
     */
    private boolean nonPipVisibleTask(ActivityTaskManager.RootTaskInfo info) {
        return info.getWindowingMode() != WindowConfiguration.WINDOWING_MODE_PINNED
                && info.isVisible()
                && info.isRunning
                && info.numActivities > 0
                && info.topActivity != null
                && info.childTaskIds.length > 0;
    }
}
