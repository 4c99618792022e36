/*
 * Registers app-wide receivers for clock changes and power connection when the app starts, and
 * stores whether the current battery state allows sync. It also ties a connectivity receiver to
 * the main activity's lifecycle: registration runs five seconds after the activity is created, and
 * both the receiver and any pending registration are removed when it is destroyed. When a
 * broadcast reports connectivity, the receiver runs UpDownloadManager.resumeAllInterruptted on the
 * misc thread pool, and an atomic flag keeps at most one such job in flight.
 */
package com.miui.gallery.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.control.BatteryMonitor;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.util.GalleryUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CloudReceiverRegister {
    /**
     * True while a resume job is queued or running; it is cleared in a finally block so a throwing
     * job does not block later resumes.
     */
    private AtomicBoolean mDoingConnAction;
    private final BroadcastReceiver mConnReceiver;
    private final Handler mMainHandler;
    private final Runnable mRegisterConnectionRunnable;

    public static CloudReceiverRegister getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final CloudReceiverRegister sInstance = new CloudReceiverRegister();
    }

    private CloudReceiverRegister() {
        // A Handler built without a looper uses the calling thread's looper, so delayed
        // registration runs on the thread that first calls getInstance.
        this.mMainHandler = new Handler();
        this.mDoingConnAction = new AtomicBoolean(false);
        this.mConnReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean isNoConnection = intent.getBooleanExtra("noConnectivity", false);
                // Only the broadcast that wins compareAndSet submits a job; for example, two quick
                // CONNECTIVITY_CHANGE events give one resume.
                if (!isNoConnection && CloudReceiverRegister.this.mDoingConnAction.compareAndSet(false, true)) {
                    ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
                        public Void run(ThreadPool.JobContext jc) {
                            try {
                                UpDownloadManager.resumeAllInterruptted();
                                return null;
                            } finally {
                                CloudReceiverRegister.this.mDoingConnAction.set(false);
                            }
                        }
                    });
                }
            }
        };
        this.mRegisterConnectionRunnable = new Runnable() {
            public void run() {
                GalleryUtils.registerReceiver(GalleryApp.sGetAndroidContext(), CloudReceiverRegister.this.mConnReceiver, new String[]{"android.net.conn.CONNECTIVITY_CHANGE", "android.net.conn.CONNECTIVITY_CHANGE_IMMEDIATE"});
            }
        };
    }

    public void onAppCreate() {
        BroadcastReceiver timeSetReceiver = new TimeSetReceiver();
        BroadcastReceiver powerChangedReceiver = new PowerChangedRequestSyncReceiver();
        Context context = GalleryApp.sGetAndroidContext();
        GalleryUtils.registerReceiver(context, timeSetReceiver, "android.intent.action.TIME_SET");
        GalleryUtils.registerReceiver(context, powerChangedReceiver, "android.intent.action.ACTION_POWER_CONNECTED");
        // With a null receiver this only returns the sticky BATTERY_CHANGED intent, or null if
        // none has been sent yet.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryIntent != null) {
            GalleryPreferences.Sync.setPowerCanSync(BatteryMonitor.isPowerCanSync(context, batteryIntent));
        }
    }

    public void onMainActivityCreate() {
        // A destroy within 5000 ms removes the posted runnable, so the receiver is never
        // registered.
        this.mMainHandler.postDelayed(this.mRegisterConnectionRunnable, 5000);
    }

    public void onMainActivityDestroy() {
        Context context = GalleryApp.sGetAndroidContext();
        GalleryUtils.safeUnregisterReceiver(context, this.mConnReceiver);
        this.mMainHandler.removeCallbacks(this.mRegisterConnectionRunnable);
    }
}
