package com.miui.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.miui.gallery.app.AndroidContext;
import com.miui.gallery.lifecycle.GalleryAppLifecycle;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.logger.LoggerEntryPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dagger.hilt.EntryPoints;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The gallery's Application. It hands out the process-wide context, tells whether this is the process's
 * cold start, and keeps the live activities in the order they came to the front, for code that has to reach
 * the top one (share, connect and AI action callbacks). With no annotation processor in the build, it
 * is its own Hilt component manager and hands out the hand-written singleton component.
 */
public class GalleryApp extends Application implements GeneratedComponentManager<Object> {
    public static final String PHOTO_PAGE_ACTIVITY = "com.miui.gallery.activity.PhotoPageActivity";

    /** True from the process's start until a caller that alternates per cold start clears it. */
    public static boolean mIsColdStartup = true;

    private static GalleryApp sInstance;

    private GalleryApp_HiltComponents$SingletonC mComponent;

    /** Live activities, the most recently resumed last. */
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    public GalleryApp() {
        sInstance = this;
        AndroidContext.startGalleryApp(this);
    }

    public static Context sGetAndroidContext() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
        StaticContext.init(this);
    }

    @Override
    public synchronized Object generatedComponent() {
        if (mComponent == null) {
            mComponent = new GalleryApp_SingletonComponent(this);
        }
        return mComponent;
    }

    @Override
    public void onCreate() {
        ((GalleryApp_GeneratedInjector) generatedComponent()).injectGalleryApp(this);
        super.onCreate();
        com.miui.gallery.glide.mmkv.MMKVWrapper.initialize(this);
        DefaultLogger.setFileLogPath(EntryPoints.get(this, LoggerEntryPoint.class).configurator().getFileLogPath());
        registerActivityLifecycleCallbacks(new ActivityTracker());
        com.miui.gallery.cloud.e2ee.GallerySFSFileTransferManager.init(this);
        com.xiaomi.videocomponent.framework.ApplicationContextHolder.init(this);
        com.miui.gallery.base.control.BatteryMonitor.getInstance().start();
        com.miui.gallery.discovery.GalleryJobService.scheduleJobs(this);
        com.miui.gallery.job.PeriodicWorkerScheduler.schedule(this);
    }

    /** The activity at the front, or an empty reference when none is live. */
    public static WeakReference<Activity> getTobActivity() {
        synchronized (sActivities) {
            prune();
            return sActivities.isEmpty() ? new WeakReference<>(null) : sActivities.get(sActivities.size() - 1);
        }
    }

    /** The activity at the front when it is a {@code cls}, else null. */
    public static <T extends Activity> T getTopActivity(Class<T> cls) {
        Activity top = getTobActivity().get();
        return cls.isInstance(top) ? cls.cast(top) : null;
    }

    /** The most recently resumed photo page that is still live, at the front or not. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T getPhotoPageActivity() {
        synchronized (sActivities) {
            prune();
            for (int i = sActivities.size() - 1; i >= 0; i--) {
                Activity activity = sActivities.get(i).get();
                if (activity != null && PHOTO_PAGE_ACTIVITY.equals(activity.getClass().getName())) {
                    return (T) activity;
                }
            }
        }
        return null;
    }

    private static void prune() {
        Iterator<WeakReference<Activity>> it = sActivities.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
    }

    private static void remove(Activity activity) {
        synchronized (sActivities) {
            Iterator<WeakReference<Activity>> it = sActivities.iterator();
            while (it.hasNext()) {
                Activity a = it.next().get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    }

    private static void moveToFront(Activity activity) {
        remove(activity);
        synchronized (sActivities) {
            sActivities.add(new WeakReference<>(activity));
        }
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToFront(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            GalleryAppLifecycle.getInstance().onActivityStarted();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToFront(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            GalleryAppLifecycle.getInstance().onActivityStopped();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            remove(activity);
        }
    }
}
