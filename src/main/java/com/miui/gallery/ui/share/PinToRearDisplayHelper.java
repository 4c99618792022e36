/*
 * Binds to the sub-screen center service so that gallery images can be pinned to the rear display
 * through its ISubScreen binder. init runs only when PACKAGE_IS_VALID reports the package present
 * and the build supports pinning, and then binds. The connection callbacks set or clear
 * mSubScreenService, which isServiceConnected and pinImage read. release unbinds and clears both
 * the connection and the binder, and bindService calls it first when a stale connection exists.
 * Widget ids come from a shared counter that starts at 1.
 */
package com.miui.gallery.ui.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.LazyValue;
import com.miui.gallery.util.StaticContext;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.subscreencenter.service.ISubScreen;
import com.xiaomi.subscreencenter.service.Widget;

import java.util.concurrent.atomic.AtomicInteger;

public class PinToRearDisplayHelper {
    private static final String SUB_SCREEN_TAG = "PinToRearDisplayHelper";
    /**
     * onInit returns true only when a PackageManager exists and getPackageInfo for the sub-screen
     * package returns non-null. getPackageInfo throws NameNotFoundException for an absent package,
     * which lands in the catch and yields false.
     */
    public static final LazyValue<Void, Boolean> PACKAGE_IS_VALID = new LazyValue<Void, Boolean>() {
        @Override
        public Boolean onInit(Void o) {
            try {
                PackageManager packageManager = StaticContext.sGetAndroidContext().getPackageManager();
                if (packageManager == null) {
                    DefaultLogger.e(SUB_SCREEN_TAG, "packageManager is not found");
                    return false;
                }
                if (packageManager.getPackageInfo("com.xiaomi.subscreencenter", 0) == null) {
                    DefaultLogger.e(SUB_SCREEN_TAG, "SubScreen packageInfo is not found");
                    return false;
                }
            } catch (Exception e) {
                DefaultLogger.e(SUB_SCREEN_TAG, "Failed to bind SubScreen service");
                return false;
            }
            return true;
        }
    };

    public static final PinToRearDisplayHelper INSTANCE = new PinToRearDisplayHelper();
    /**
     * This is non-null from bindService until release, even while no binder is held.
     */
    public ServiceConnection serviceConnection;
    /**
     * This is set only in onServiceConnected, which the system delivers asynchronously after
     * bindService returns, so it is still null right after init.
     */
    public ISubScreen mSubScreenService;
    /**
     * getAndIncrement hands out 1, 2, 3 and so on, giving concurrent pinImage calls distinct
     * widget ids.
     */
    public AtomicInteger widgetIdGenerator = new AtomicInteger(1);

    public static PinToRearDisplayHelper getInstance() {
        return INSTANCE;
    }

    public void init() {
        // The checks short-circuit, so build support is not consulted when the package is missing.
        if (!doCheckPackage() || !BaseBuildUtil.isSupportPinToSubScreen()) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.xiaomi.subscreencenter", "com.xiaomi.subscreencenter.service.SubScreenService"));
        DefaultLogger.d(SUB_SCREEN_TAG, "start bind subscreen Service");
        bindService(intent);
    }

    public final boolean doCheckPackage() {
        return PACKAGE_IS_VALID.get(null);
    }

    public void bindService(Intent intent) {
        if (isServiceConnected()) {
            DefaultLogger.d(SUB_SCREEN_TAG, "Service already connected, skipping bind");
            return;
        }
        // A connection without a binder (callback not yet arrived, or service disconnected) is
        // unbound first, so two connections never stay bound at once.
        if (serviceConnection != null) {
            release();
        }
        try {
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    try {
                        // With a null binder the field keeps its previous value.
                        if (service == null) {
                            DefaultLogger.d(SUB_SCREEN_TAG, "service is null");
                            return;
                        }
                        mSubScreenService = ISubScreen.Stub.asInterface(service);
                        DefaultLogger.d(SUB_SCREEN_TAG, "Successfully connected to SubScreen service");
                    } catch (Exception e) {
                        DefaultLogger.e(SUB_SCREEN_TAG, "Failed to get ISubScreen interface");
                        mSubScreenService = null;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    DefaultLogger.d(SUB_SCREEN_TAG, "onServiceDisconnected " + name);
                    // serviceConnection is kept here, so the next bindService releases it before
                    // binding again.
                    mSubScreenService = null;
                }
            };

            // BIND_AUTO_CREATE starts the service if it is not running. When the result is false,
            // serviceConnection stays set anyway.
            boolean result = StaticContext.sGetAndroidContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            DefaultLogger.d(SUB_SCREEN_TAG, "bind service result: " + result);
        } catch (Exception e) {
            DefaultLogger.e(SUB_SCREEN_TAG, "Failed to bind SubScreen service");
        }
    }

    public void release() {
        try {
            if (serviceConnection != null) {
                StaticContext.sGetAndroidContext().unbindService(serviceConnection);
                DefaultLogger.d(SUB_SCREEN_TAG, "SubScreen service unbinded successfully");
            } else {
                DefaultLogger.w(SUB_SCREEN_TAG , "serviceConnection is null");
            }
        } catch (Exception e) {
            DefaultLogger.e(SUB_SCREEN_TAG, "Failed to unbind SubScreen service，error： " + e);
        }finally {
            mSubScreenService = null;
            serviceConnection = null;
        }
    }

    public boolean pinImage(Uri imageUri) {
        // This only reports failure; it does not trigger a bind.
        if (!isServiceConnected()) {
            DefaultLogger.e(SUB_SCREEN_TAG, "Service not connected, cannot pin image");
            return false;
        }

        try {
            // The id is consumed even when pin later fails or throws.
            Widget imageWidget = Widget.createPinImageWidget(widgetIdGenerator.getAndIncrement(), imageUri, null);
            // The result is whatever the remote service reports; a RemoteException is caught below
            // and turned into false.
            return mSubScreenService.pin(imageWidget);
        } catch (Exception e) {
            DefaultLogger.e(SUB_SCREEN_TAG, "Failed to pin image to sub screen");
            return false;
        }
    }

    public boolean isServiceConnected() {
        return mSubScreenService != null;
    }

}
