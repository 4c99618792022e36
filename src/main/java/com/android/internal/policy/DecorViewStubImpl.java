/*
 * Hooks called around a decor view. They cover: a floating action mode built by reflection from a
 * separate editor package; resolving the Activity behind a window; timing volume-key dispatch; a
 * compat check for one CTS activity; and adjusting consumed insets on flip devices in size compat
 * mode. Volume-key timing needs beforeDispatchKeyEvent to run before afterDispatchKeyEvent, since
 * they share mExecuteVolumeKeyBeginTime. The after call resets that field to 0, so an after call
 * with no preceding before measures nothing.
 */
package com.android.internal.policy;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Insets;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.util.ArraySet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;

import com.miui.misight.MiEventStub;
import com.miui.misight.MiSightStub;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DecorViewStubImpl implements DecorViewStub {
    private static final String TAG = "DecorViewStubImpl";
    private static final String TAG_INPUT_KEY = "MiuiInputKey";
    /**
     * 执行音量键的Activity耗时超过5ms打印Log
     */
    private static final long EXECUTE_VOLUME_KEY_MAX_TIME_VALUE = 5L;
    /**
     * 执行音量键是开始时间
     */
    private long mExecuteVolumeKeyBeginTime;

    /**
     * Reflection handles are looked up only while null and then reused, but the package context
     * and helper instance are created anew on every call.
     */
    private Method mActionModeMethod;
    private Constructor mFloatingActionModeHelperConstructor;
    private Class mToolbarHelperClass;

    /* Activities of EnsureBarContrastTest that are treated in compat mode. */
    private static final ArraySet<ComponentName> ENSURE_BAR_CONTRAST_TEST_COMPAT_SET = new ArraySet<>();
    static {
        ENSURE_BAR_CONTRAST_TEST_COMPAT_SET.add(new ComponentName("android.server.wm.cts", "android.server.wm.other.EnsureBarContrastTest$TestActivity"));
    }

    public ActionMode createActionMode(int type, ActionMode.Callback callback, View view) {
        // Only floating action modes with a Callback2 are handled. Any other type, a reflection
        // failure, or a null result from the helper returns null.
        if (type == ActionMode.TYPE_FLOATING && callback instanceof ActionMode.Callback2)  {
            try {
                // Initialize action mode.
                Context context = view.getContext().createPackageContext("com.miuix.editor",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                // The class is loaded through the package context's class loader, which
                // CONTEXT_INCLUDE_CODE with CONTEXT_IGNORE_SECURITY makes able to load that
                // package's code.
                if (mToolbarHelperClass == null) {
                    mToolbarHelperClass = context.getClassLoader().loadClass("miuix.toolbar.FloatingActionModeHelper");
                }
                if (mFloatingActionModeHelperConstructor == null) {
                    mFloatingActionModeHelperConstructor = mToolbarHelperClass.getConstructor(new Class[]{Context.class});
                }
                Object instance = mFloatingActionModeHelperConstructor.newInstance(new Object[]{context});

                if (mActionModeMethod == null) {
                    mActionModeMethod = mToolbarHelperClass.getMethod("startActionMode", View.class, ActionMode.Callback2.class);
                }

                // A returned object that is not an ActionMode throws inside the try, so it ends as
                // a logged warning and a null result.
                Object ret = mActionModeMethod.invoke(instance, view, (ActionMode.Callback2) callback);
                if (ret != null) {
                    return (ActionMode)ret;
                }
            } catch (Exception e) {
                Log.w(TAG, "try catch editor reflect exception", e);
            }
        }
        return null;
    }

    /**
     * Returns the window's Activity only when the view's context is a DecorContext and the window
     * context is an Activity. Otherwise it falls back to the given activity, and a null view
     * returns null.
     */
    public Activity getAttachedActivity(PhoneWindow window, View view, Activity activity) {
        Context windowContext;
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Context may not belong to any Activity, so check whether it's DecorContext.
        // We need to check whether PhoneWindow belongs to Activity here.
        return (context instanceof DecorContext
                    && (windowContext = getWindowContext(window)) instanceof Activity)
                        ? (Activity) windowContext : activity;
    }

    @Override
    public Context getWindowContext(PhoneWindow window) {
        // A null window yields null, which fails the instanceof Activity test in
        // getAttachedActivity and so selects the fallback activity.
        return window != null ? window.getContext() : null;
    }

    public void beforeDispatchKeyEvent(KeyEvent event) {
        //当是按下音量键时，记录开始时间
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
            // Both ACTION_DOWN and ACTION_UP restart the timer, so each half of a press is timed
            // separately by the matching after call.
            mExecuteVolumeKeyBeginTime = System.currentTimeMillis();
        }
    }

    public void afterDispatchKeyEvent(KeyEvent event, Activity activity) {
        //如果耗时超过该值打印log
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) && mExecuteVolumeKeyBeginTime > 0) {
            // Wall-clock difference in milliseconds. The begin-time > 0 test above skips this
            // whole block when no before call recorded a start.
            long timeOut = System.currentTimeMillis() - mExecuteVolumeKeyBeginTime;
            String packageName = activity != null ? activity.getPackageName() : "";
            if (timeOut > EXECUTE_VOLUME_KEY_MAX_TIME_VALUE) {
                Log.d(TAG_INPUT_KEY, "The app '"
                        + packageName + "' execute event keycode:" + event.getKeyCode()
                        + " action: " + event.getAction() + " spend time:" + timeOut);
            }
            // Durations above 500 ms (100 times the 5 ms log threshold) are also sent as a MiSight
            // event with package, key code, action and duration. For example, 600 ms both logs and
            // reports, while 20 ms only logs.
            if (timeOut > EXECUTE_VOLUME_KEY_MAX_TIME_VALUE * 100) {
                MiEventStub miEvent = MiEventStub.newInstance().init(907002003);
                miEvent.addStr("packageName", packageName);
                miEvent.addInt("keyCode", event.getKeyCode());
                miEvent.addInt("action", event.getAction());
                miEvent.addLong("timeOut", timeOut);
                MiSightStub.get().sendEvent(miEvent);
            }

            //重置耗时为0
            mExecuteVolumeKeyBeginTime = 0;
        }
    }

    public void interceptDispatchKeyEvent(KeyEvent event, Activity activity) {
        // Only logs; the event itself is neither consumed nor changed here. A null activity is
        // logged with an empty package name.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            String packageName = activity != null ? activity.getPackageName() : "";
            Log.d(TAG_INPUT_KEY, "The event keycode:" + event.getKeyCode()
                    + " action: " + event.getAction() + " has been intercepted by the app '"
                    + packageName + ", and the volume panel won't show up");
        }
    }

    /**
     * Compares the activity's full component name with the single CTS entry in the set; a null
     * activity gives false.
     */
    public boolean isEnsureBarContrasTestCompatMode(Activity activity) {
        return activity != null && ENSURE_BAR_CONTRAST_TEST_COMPAT_SET.contains(activity.getComponentName());
    }

    public Insets getConsumedInsetsForFlip(Insets consumedInsets, int mLastBottomInset, boolean consumingNavBar, boolean mImmersive) {
        // The input is returned unchanged unless the nav bar is being consumed, nothing is
        // consumed at the bottom yet, and the window is not immersive.
        if (!consumingNavBar || consumedInsets.bottom != 0 || mImmersive) {
            return consumedInsets;
        }
        ActivityThread thread = ActivityThread.currentActivityThread();
        // Also requires a flip device, a current ActivityThread and size compat scale mode. For
        // example, consumed (0,0,0,0) with mLastBottomInset 120 becomes (0,0,0,120).
        if (!MiuiAppSizeCompatModeStub.get().isFlip() || thread == null || !thread.inMiuiSizeCompatScaleMode()) {
            return consumedInsets;
        } else {
            // On flip devices in size compat scale mode, use the last bottom inset as the consumed bottom.
            Insets newConsumedInsets = Insets.of(consumedInsets.left, consumedInsets.top, consumedInsets.right, mLastBottomInset);
            return newConsumedInsets;
        }
    }
}
