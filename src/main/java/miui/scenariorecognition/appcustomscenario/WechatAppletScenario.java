/*
 * Reports scenario type 2 as active while a specific container view in one app process slides in
 * from above its parent, and inactive once its top reaches 0. method routes type 1 (view plus
 * parent) to the opening test and type 2 (view alone) to the settled test, and mIsOpeningApplet
 * links the two so an end is only sent after a start. customCondition limits the scenario to the
 * process named PROCESS_NAME.
 */
package miui.scenariorecognition.appcustomscenario;

import android.app.ActivityThread;
import android.util.ArraySet;
import android.util.Slog;
import android.view.View;
import android.view.ViewParent;

import java.util.Arrays;
import java.util.List;

import miui.scenariorecognition.RimParameter;

public class WechatAppletScenario extends AppCustomBaseScenario {
    private static final String PROCESS_NAME = "com.tencent.mm";
    private static final String TAG = "WechatAppletScenario";
    private static final String APPLET_CONTAINER_VIEW =
        "com.tencent.mm.plugin.taskbar.ui.TaskBarContainer";
    /**
     * Both bounds are multiples of the parent height, so with a parent 2000 pixels tall the
     * container's top must lie between -1400 and -200 to count as opening.
     */
    private static final float HEIGHT_MIN_THRESHOLD = -0.7f;
    private static final float HEIGHT_MAX_THRESHOLD = -0.1f;
    /**
     * Set when an opening is reported and cleared when the settled position is reported, so
     * repeated settled events after one opening notify only once.
     */
    private boolean mIsOpeningApplet = false;


    public WechatAppletScenario(ActivityThread activityThread) {
        super(activityThread);
    }

    @Override
    public Object method(int methodType, Object... args) {
        switch (methodType) {
            case 1: {
                final View view = (View) args[0];
                final ViewParent viewParent = (ViewParent)args[1];
                handleWechatAppletOpen(view, viewParent);
                break;
            }
            case 2: {
                final View view = (View)args[0];
                handleWechatAppletOpenFinished(view);
                break;
            }
            default:
                break;
        }
        return null;
    }

    private void handleWechatAppletOpen(View view, ViewParent viewParent) {
        if (!APPLET_CONTAINER_VIEW.equals(view.getClass().getName())) {
            return;
        }

        if (viewParent == null || !(viewParent instanceof View)) {
            return;
        }

        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }

        // the container counts as opening while its top lies within the given band above the parent
        View parent = (View)viewParent;
        if (view.getTop() < parent.getHeight() * HEIGHT_MIN_THRESHOLD
                || view.getTop() > parent.getHeight() * HEIGHT_MAX_THRESHOLD
                || parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            return;
        }

        Slog.i(TAG, "wechat open applet!");
        mIsOpeningApplet = true;

        RimParameter param = RimParameter.create();
        param.putInt("width", parent.getWidth());
        param.putInt("height", parent.getHeight());
        notifyScenarioChanged(2L, true, param);
    }

    private void handleWechatAppletOpenFinished(View view) {
        if (!APPLET_CONTAINER_VIEW.equals(view.getClass().getName())) {
            return;
        }

        // A top of 0 means the container sits flush with its parent; without the flag this would
        // also fire for a container that was never seen opening.
        if (mIsOpeningApplet && view.getTop() == 0) {
            Slog.i(TAG, "wechat open applet finished!");
            mIsOpeningApplet = false;
            notifyScenarioChanged(2L, false, RimParameter.create());
        }
    }

    @Override
    protected ArraySet<Long> getScenarioTypes() {
        List<Long> types = Arrays.asList(
            2L
        );
        return new ArraySet<>(types);
    }

    @Override
    protected boolean customCondition() {
        return PROCESS_NAME.equals(mActivityThread.getProcessName());
    }

    @Override
    protected String name() {
        return this.getClass().getSimpleName();
    }
}
