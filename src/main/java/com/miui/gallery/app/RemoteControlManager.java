/*
 * Turns remote control input on and off for an activity. Enabling registers a receiver for the
 * remote control action, writes the app's package name to two system settings and routes events to
 * the listener; disabling undoes all three. Pausing schedules the disable two seconds later on a
 * static handler, and resuming cancels it, so a quick pause and resume keeps control alive. On
 * resume, control is enabled again only while a big screen device is connected.
 */
package com.miui.gallery.app;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.provider.Settings;

import com.miui.gallery.bigscreen.BigScreenControl;
import com.miui.gallery.bigscreen.RemoteControlReceiver;
import com.miui.gallery.common.Log;
import com.miui.gallery.util.GalleryUtils;

import java.lang.ref.WeakReference;

public class RemoteControlManager {
    /**
     * Shared by every instance, so all of them post and cancel the same runnable; it holds its
     * manager weakly, so a pending post does not keep a finished manager alive.
     */
    private static final Handler sHandler = new Handler();
    private static final DisableRemoteControlRunnable mDisableRemoteControlRunnable = new DisableRemoteControlRunnable();
    private final Activity mActivity;
    private final RemoteControlReceiver.RemoteControlListener mListener;
    private IntentFilter mRemoteControlIntentFilter = new IntentFilter("miui.intent.action.REMOTE_CONTROL");
    private RemoteControlReceiver mRemoteControlReceiver = new RemoteControlReceiver();

    static class DisableRemoteControlRunnable implements Runnable {
        private WeakReference<RemoteControlManager> mParentRef;

        public void setParent(RemoteControlManager parent) {
            this.mParentRef = new WeakReference<>(parent);
        }

        public void run() {
            // Does nothing if onPause never set a parent.
            if (this.mParentRef != null) {
                RemoteControlManager manager = this.mParentRef.get();
                if (manager == null) {
                    Log.e("RemoteControlManager", "parent is null");
                } else {
                    manager.disableRemoteControlWhenOnPause();
                }
            }
        }
    }

    RemoteControlManager(Activity activity, RemoteControlReceiver.RemoteControlListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public void onPause() {
        // The shared runnable is retargeted on each pause, so whichever pending post runs disables
        // the manager that paused last.
        mDisableRemoteControlRunnable.setParent(this);
        sHandler.postDelayed(mDisableRemoteControlRunnable, 2000);
    }

    protected void onResume(BigScreenControl bigScreenControl) {
        // Because the runnable is shared, this cancels a pending disable even when another
        // instance scheduled it.
        sHandler.removeCallbacks(mDisableRemoteControlRunnable);
        if (bigScreenControl != null && bigScreenControl.connectedToDevice()) {
            enableRemoteControl();
        }
    }

    protected void onDestroy() {
        disableRemoteControl();
    }

    private void enableRemoteControl() {
        this.mActivity.registerReceiver(this.mRemoteControlReceiver, this.mRemoteControlIntentFilter);
        Settings.System.putString(this.mActivity.getContentResolver(), "remote_control_pkg_name", this.mActivity.getPackageName());
        Settings.System.putString(this.mActivity.getContentResolver(), "remote_control_proc_name", this.mActivity.getPackageName());
        this.mRemoteControlReceiver.setListener(this.mListener);
    }

    public static void disableSystemRemoteControl(Activity activity) {
        Settings.System.putString(activity.getContentResolver(), "remote_control_pkg_name", null);
        Settings.System.putString(activity.getContentResolver(), "remote_control_proc_name", null);
    }

    public void disableRemoteControlWhenOnPause() {
        // While the keyguard is locked, the disable is skipped and control stays on.
        if (!GalleryUtils.isKeyGuardLocked(this.mActivity)) {
            disableRemoteControl();
        }
    }

    private void disableRemoteControl() {
        this.mRemoteControlReceiver.setListener(null);
        // Unregistering a receiver that was never registered throws IllegalArgumentException, for
        // example on destroy without a connected device; it is logged, and the settings are still
        // cleared afterwards.
        try {
            this.mActivity.unregisterReceiver(this.mRemoteControlReceiver);
        } catch (IllegalArgumentException e) {
            Log.d("RemoteControlManager", "mRemoteControlReceiver is not registered before unregisterReceiver(). Ignore.");
            e.printStackTrace();
        }
        disableSystemRemoteControl(this.mActivity);
    }

    /**
     * Lets a big screen connection change switch control at once, without the pause delay or the
     * keyguard check.
     */
    public void onBigScreenActive(boolean active) {
        if (active) {
            enableRemoteControl();
        } else {
            disableRemoteControl();
        }
    }
}
