/*
 * Per-activity hook object driven by the activity lifecycle: onCreate builds a content interceptor
 * and stores the activity token, and later lifecycle, input and web view calls forward to that
 * interceptor only when it exists. On resume it runs the parental control check and then the
 * access control check. Each check is skipped when the running client transaction targets stop or
 * a later state, and the activity is then registered for drag handling, which onPause undoes.
 * Start and stop report the package to TurboSchedMonitor, and the universal resizeable flag is
 * fetched once and cached.
 */
package android.app;

import android.app.servertransaction.ActivityLifecycleItem;
import android.app.servertransaction.ClientTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.HyperPackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.os.perfdebug.MessageMonitor;
import android.util.Log;
import android.view.Display;
import android.view.InputEventManagerStub;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImplStub;

import miui.contentcatcher.IInterceptor;
import miui.contentcatcher.InterceptorProxy;
import miui.hardware.input.overscroller.FlingEventReporter;
import miui.os.DeviceFeature;
import miui.turbosched.TurboSchedMonitor;

public class ActivityImpl implements ActivityStub {
    public static final int RESULT_DESTROYED_FINISH_SKIPED = 200;

    private static final String CARWITH_PACKAGE_NAME = "com.miui.carlink";
    private static final String CARWITH_LAUNCHER_PACKAGE_NAME = "com.miui.car.launcher";

    /**
     * Created in onCreate and stays null if the proxy returns null, so every forwarding method
     * checks it before use.
     */
    private IInterceptor mInterceptor;

    /**
     * Boxed so that null means not yet queried; it is set on the first getUniversalResizeable call
     * and reused afterwards.
     */
    private Boolean mUniversalResizeableEnable;
    /**
     * Activity token saved in onCreate and used to query the resizeable flag; a call made before
     * onCreate sees null.
     */
    private IBinder mToken;

    public boolean startActivity(Activity activity, Intent intent) {
        return false;
    }

    public void checkAccessControl(Activity activity) {
        // Lifecycle target state; 3 is resume, states from 5 on are stop and later
        int seq = 3;
        // Reads the target state of the lifecycle request in the message now running on the main
        // looper; any exception here, such as a message object that is not a ClientTransaction, is
        // logged and the default of 3 is kept.
        try {
            MessageMonitor monitor = activity.getActivityThread().getHandler().getLooper().getMessageMonitor();
            if (monitor != null) {
                Message runningMessage = monitor.getRunningMessage();
                if (runningMessage != null && runningMessage.obj != null) {
                    ClientTransaction clientTransaction = (ClientTransaction) runningMessage.obj;
                    ActivityLifecycleItem item = clientTransaction.getLifecycleStateRequest();
                    if (item != null) {
                        seq = item.getTargetState();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ActivityImpl", "get life cycle exception", e);
        }

        miui.security.SecurityManager security = (miui.security.SecurityManager) activity.getSystemService("security");
        // The check is skipped when the transaction targets stop or later, or when no security
        // service is available.
        if ((seq < 5) && (null != security)) {
            security.checkAccessControl(activity, activity.getUserId());
        }
    }

    public void checkParentalControl(Activity activity) {
        if (!DeviceFeature.SUPPORT_PARENTAL_CONTROL) {
            return;
        }
        int seq = 3;
        MessageMonitor monitor = activity.getActivityThread().getHandler().getLooper().getMessageMonitor();
        if (monitor != null) {
            Message runningMessage = monitor.getRunningMessage();
            // This path tests the message type with instanceof, so a message that is not a
            // transaction keeps the default target state of 3.
            if (runningMessage != null && runningMessage.obj != null
                    && runningMessage.obj instanceof ClientTransaction) {
                ClientTransaction clientTransaction = (ClientTransaction) runningMessage.obj;
                ActivityLifecycleItem item = clientTransaction.getLifecycleStateRequest();
                if (item != null) {
                    seq = item.getTargetState();
                }
            }
        }
        HyperPackageManager pm = (HyperPackageManager) activity.getSystemService("HyperPackageManager");
        // Gating matches access control: a target state of 3 runs the check, and 5 skips it.
        if ((seq < 5) && (null != pm)) {
            pm.checkParentalControl(activity, activity.getUserId());
        }
    }

    public void onCreate(Activity activity, IBinder token) {
        // The guard keeps a repeated onCreate from replacing an interceptor that already exists.
        if (mInterceptor == null) {
            mInterceptor = InterceptorProxy.create(activity);
        }
        if (mInterceptor != null) {
            mInterceptor.notifyActivityCreate();
        }

        mToken = token;
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityStart();
        }

        // An activity without a component name is not reported to TurboSchedMonitor.
        if (activity.getComponentName() != null) {
            TurboSchedMonitor.getInstance().onCoreAppActivityStart(activity.getComponentName().getPackageName());
        }
    }

    public void onResume(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityResume();
        }

        // Parental control runs before access control, and both run before the drag view is added.
        checkParentalControl(activity);
        checkAccessControl(activity);
        ViewRootImplStub.getInstance().addDragView(activity);
    }

    public void onPause(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityPause();
        }
        View decorView = activity.getWindow().getDecorView();
        // Reverses the addDragView done in onResume, using the view root of the decor view.
        ViewRootImplStub.getInstance().removeDragView(decorView.getViewRootImpl(), activity);
    }

    public void onStop(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityStop();
        }
        if (activity.getComponentName() != null) {
            TurboSchedMonitor.getInstance().onCoreAppActivityStop(activity.getComponentName().getPackageName());
        }
        // Collected fling events are published each time the activity stops.
        FlingEventReporter.getInstance().publishFlingEvent();
    }

    public void onDestroy(Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.notifyActivityDestroy();
        }
    }

    public void onNewIntent(Activity activity, Intent newIntent) {
    }

    public void finish(Activity activity) {
    }

    @Override
    public void notifyContentChange() {
        // Content change, touch, key and web view notifications are dropped silently when no
        // interceptor was created.
        if (mInterceptor != null) {
            mInterceptor.notifyContentChange();
        }
    }

    @Override
    public void dispatchTouchEventForCatcher(MotionEvent ev, View decor, Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.dispatchTouchEvent(ev, decor, activity);
        }
    }

    @Override
    public void dispatchKeyEventForCatcher(KeyEvent event, View decor, Activity activity) {
        if (mInterceptor != null) {
            mInterceptor.dispatchKeyEvent(event, decor, activity);
        }
    }

    public void setWebView(View view, boolean isLoad) {
        if (mInterceptor != null) {
            mInterceptor.setWebView(view, isLoad);
        }
    }

    @Override
    public void notifyWebView(View view, boolean isLoad) {
        if (mInterceptor != null) {
            mInterceptor.notifyWebView(view, isLoad);
        }
    }

    public void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, Configuration newConfig) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onBackPressed(Activity activity) {
        // The back press is reported to InputEventManagerStub without any activity details.
        InputEventManagerStub.getInstance().onBackPressed();
    }

    public void setRequestedOrientation(Activity activity, int requestedOrientation) {
    }

    public boolean isSettingsInSplit() {
        return false;
    }

    public boolean isCarWithDisplay(Activity activity) {
        // Displays are looked up only when the cast property is "1"; otherwise the method returns
        // false at once.
        if ("1".equals(SystemProperties.get("persist.sys.carlink.appwincast", "0"))) {
            final DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
            final Display[] displays = displayManager.getDisplays();
            // Returns true on the first display whose name equals either CARWITH constant, and
            // false when no display matches.
            for (Display displayTmp : displays) {
                final String displayName = displayTmp.getName();
                if (CARWITH_LAUNCHER_PACKAGE_NAME.equals(displayName) || CARWITH_PACKAGE_NAME.equals(displayName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean getUniversalResizeable(Activity activity) {
        // The first call decides the value for the lifetime of this object, and later calls do not
        // query again.
        if (mUniversalResizeableEnable == null) {
            if (activity.mParent != null && activity.mParent.mActivityStub != null) {
                // A child activity takes the value from its parent activity.
                mUniversalResizeableEnable = activity.mParent.mActivityStub.getUniversalResizeable(activity.mParent);
            } else {
                // A top-level activity asks ActivityClient, using the token saved in onCreate.
                mUniversalResizeableEnable = ActivityClient.getInstance().isUniversalResizeable(mToken);
            }
        }
        return mUniversalResizeableEnable;
    }
}
