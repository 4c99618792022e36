/*
 * Keeps one process-wide registration through which an app activity offers content for
 * tap-to-share sends. Registering stores the app callback, context, package name and register bean
 * in the singleton. It also attaches configuration and lifecycle listeners to the activity, and
 * registers the binder stub with TapShareConnectivity unless the window is in special mode or a
 * flip device is folded. Incoming binder calls are posted to the main looper and forwarded to the
 * app callback; each send creates a new TapShareDataHandler, which a later cancel receives.
 * Configuration changes re-register or unregister when the special-window state flips, and
 * stopping the activity unregisters.
 */
package com.miui.mishare.tapshare;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.miui.mishare.app.util.FwWindowUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class TapShareManager {

    private static final String TAG = "TapShareManager";
    public final TapShareConnectivity mTapShareConnectivity;
    public final Handler mHandler;
    public Context mApplicationContext;
    public TapShareSendCallback mTapShareSendCallback;
    /**
     * Most recent handler built by doTapShareSend; passed to onTapShareCancel so the app cancels
     * the same send. Null until the first send.
     */
    public TapShareDataHandler mTapShareDataHandler;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed manager
     * from any thread.
     */
    public volatile static TapShareManager instance;
    /**
     * Last special-window state seen at register or configuration change; compared against the
     * current state to detect a transition.
     */
    public final AtomicBoolean mIsSpecialWindow = new AtomicBoolean(false);
    /**
     * Read on each window transition to decide whether the tips view is shown again or hidden
     * along with the registration.
     */
    public final AtomicBoolean mIsShowTipsView = new AtomicBoolean(false);
    public String mPackageName;
    public TapShareRegisterBean mRegisterBean;

    /**
     * Lazily creates the shared manager; the second null check inside the lock stops two threads
     * that both saw null from creating two instances.
     */
    public static TapShareManager getInstance() {
        if (instance == null) {
            synchronized (TapShareManager.class) {
                if (instance == null) {
                    instance = new TapShareManager();
                }
            }
        }
        return instance;
    }

    public TapShareManager() {
        // Field initializers, including the stub declared further down, run before this
        // constructor body, so the stub passed here is not null.
        mTapShareConnectivity = new TapShareConnectivity(mTapShareSendInternalCallback);
        // Handler on the main looper onto which every binder callback is posted, so the app
        // callback runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Listener attached to the registering activity; it acts only when a callback is registered
     * and the special-window state differs from the last one seen.
     */
    public final ComponentCallbacks2 mConfigurationChangeCallback = new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            Log.i(TAG, "onConfigurationChanged!");
            if (mTapShareSendCallback == null) {
                Log.i(TAG, "mTapShareSendCallback is null, return!");
                return;
            }
            boolean currentIsSpecialWindow = FwWindowUtil.isSpecialWindowMode(mApplicationContext)
                    || FwWindowUtil.isFlipDeviceFolded(mApplicationContext);
            Log.i(TAG, "currentIsSpecialWindow: " + currentIsSpecialWindow
                    + " lastIsSpecialWindow: " + mIsSpecialWindow);
            // compareAndSet succeeds only on a transition. With stored false and current true, it
            // swaps to true and the else branch unregisters. With stored true and current true,
            // the expected value false does not match and nothing happens.
            if (mIsSpecialWindow.compareAndSet(!currentIsSpecialWindow, currentIsSpecialWindow)) {
                if (!mIsSpecialWindow.get()) {
                    Log.i(TAG, "not special window, register again!");
                    handleNfcTouchRegister();
                    // Reuses the bean and package name saved by the last register call.
                    mTapShareConnectivity.registerTapShareSendCallback(mApplicationContext, mRegisterBean, mPackageName);
                    if (mIsShowTipsView.get()) {
                        mTapShareConnectivity.notifyShowTipsView(mApplicationContext);
                    }
                } else {
                    Log.i(TAG, "is special window, unregister!");
                    mTapShareConnectivity.unregisterTapShareSendCallback();
                    if (mIsShowTipsView.get()) {
                        mTapShareConnectivity.notifyHiddenTipsView();
                    }
                }
            }
        }

        @Override
        public void onTrimMemory(int level) {
            // Ignored.
        }

        @Override
        public void onLowMemory() {
            // Ignored.
        }
    };

    /**
     * AIDL stub whose methods run on binder threads, so each one posts work to mHandler rather
     * than calling the app directly.
     */
    public final ITapShareSendCallback mTapShareSendInternalCallback = new ITapShareSendCallback.Stub() {

        @Override
        public void onTapShareSend() {
            Log.i(TAG, "miShare call onTapShareSend!");
            doTapShareSend(null);
        }

        @Override
        public void onTapShareCancel() {
            Log.i(TAG, "miShare call onTapShareCancel!");
            // Passes the handler from the latest send, which is null if no send has happened yet.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTapShareSendCallback != null) {
                        mTapShareSendCallback.onTapShareCancel(mTapShareDataHandler);
                    }
                }
            });
        }

        @Override
        public void onTapShareSendV2(Bundle extraData) {
            Log.i(TAG, "miShare call onTapShareSendV2!");
            doTapShareSend(extraData);
        }

        @Override
        public int getSdkVersion() throws RemoteException {
            Log.i(TAG, "miShare call getSdkVersion!");
            // Constant reported to the caller of this stub as the SDK version.
            return 2;
        }

        @Override
        public void onSendResult(int result) throws RemoteException {
            Log.i(TAG, "miShare call onSendResult!");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTapShareSendCallback != null) {
                        mTapShareSendCallback.onSendResult(result);
                    }
                }
            });
        }

        // Shared by both send entry points: onTapShareSend passes null extra data and
        // onTapShareSendV2 passes the caller's bundle. If no callback is registered when the post
        // runs, no handler is created.
        public final void doTapShareSend(final Bundle extraData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTapShareSendCallback != null) {
                        mTapShareDataHandler = new TapShareDataHandler(
                                mTapShareConnectivity, mApplicationContext, extraData);
                        mTapShareSendCallback.onTapShareSend(mTapShareDataHandler);
                    }
                }
            });
        }
    };

    public final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    Log.w(TAG, "unregisterSendCallback by activity life cycle call stop!");
                    // Passes the currently stored callback, so the identity check in
                    // unregisterSendCallback matches and the registration is dropped whenever the
                    // registered activity stops.
                    unregisterSendCallback(activity, mTapShareSendCallback);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.e(TAG, "activity destroyed! exception case!");
                }
            };

    /**
     * Implemented by the app. The boolean from onTapShareSend is returned to the NFC touch
     * receiver, while the binder send path ignores it.
     */
    public interface TapShareSendCallback {

        boolean onTapShareSend(TapShareDataHandler dataHandler);

        void onTapShareCancel(final TapShareDataHandler dataHandler);

        default void onSendResult(int result) {
        }
    }

    /**
     * Returns 4 for a null activity and 3 when the activity belongs to one rejected package.
     * Otherwise it returns the result of doRegisterSendCallback, which is always 0.
     */
    public int registerSendCallback(final Activity activity,
                                    final TapShareRegisterBean registerBean,
                                    final TapShareSendCallback tapShareSendCallback) {
        if (activity == null) {
            Log.e(TAG, "activity is null, return!");
            return 4;
        }
        if ("com.android.settings".equals(activity.getPackageName())) {
            Log.e(TAG, "method called invalid!");
            return 3;
        }
        return doRegisterSendCallback(activity, registerBean,
                tapShareSendCallback, activity.getPackageName());
    }

    /**
     * Registers with a null bean, which is stored and later handed to TapShareConnectivity as is.
     */
    public int registerSendCallback(Activity activity,
                                    TapShareSendCallback tapShareSendCallback) {
        return registerSendCallback(activity, null,
                tapShareSendCallback);
    }

    public final int doRegisterSendCallback(final Activity activity,
                                       final TapShareRegisterBean registerBean,
                                       final TapShareSendCallback tapShareSendCallback,
                                       final String packageName) {
        Log.i(TAG, "doRegisterSendCallback called! source: " + packageName);
        // Set first because the window checks and connectivity registration below read the
        // application context.
        mApplicationContext = activity.getApplicationContext();
        // The same listener objects are attached on every call; unregisterSendCallback removes
        // them from the given activity.
        activity.registerComponentCallbacks(mConfigurationChangeCallback);
        Log.i(TAG, "registerActivityLifecycleCallbacks");
        activity.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        this.mTapShareSendCallback = tapShareSendCallback;
        // Must be stored before handleNfcTouchRegister runs, since that method decides on
        // mPackageName.
        this.mPackageName = packageName;
        this.mRegisterBean = registerBean;
        // 过滤特殊小窗逻辑，仅注册分享和NFC触碰复刻
        boolean isSpecialWindow = FwWindowUtil.isSpecialWindowMode(mApplicationContext)
                || FwWindowUtil.isFlipDeviceFolded(mApplicationContext);
        // In special mode nothing is registered, but the stored true state lets the configuration
        // listener register later, once the window leaves that mode.
        if (!isSpecialWindow) {
            mTapShareConnectivity.registerTapShareSendCallback(mApplicationContext, registerBean, packageName);
            handleNfcTouchRegister();
            mIsSpecialWindow.set(false);
        } else {
            Log.e(TAG, "is in special window, not register!");
            mIsSpecialWindow.set(true);
        }
        return 0;
    }

    /**
     * Detaches the listeners from the given activity even when the callback does not match.
     * Returns 0 after clearing a matching callback and unregistering the binder stub, or 2 when a
     * different callback is stored.
     */
    public int unregisterSendCallback(Activity activity, TapShareSendCallback tapShareSendCallback) {
        Log.i(TAG, "unregisterSendCallback called!");
        if (activity != null) {
            activity.unregisterComponentCallbacks(mConfigurationChangeCallback);
            Log.i(TAG, "unregisterActivityLifecycleCallbacks");
            activity.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            Log.i(TAG, "unregister activity callbacks");
        }
        //回调对象保护，可能a注册后b注册，然后a回调释放，防误杀
        if (mTapShareSendCallback == tapShareSendCallback) {
            mTapShareSendCallback = null;
            mTapShareConnectivity.unregisterTapShareSendCallback();
            return 0;
        }
        Log.w(TAG, "callback match failed, ignore unregister!");
        return 2;
    }

    /**
     * Only three hard-coded package names get an NFC touch receiver; for any other package this
     * method does nothing.
     */
    public final void handleNfcTouchRegister() {
        if ("com.miui.gallery".equals(mPackageName)
                || "com.android.fileexplorer".equals(mPackageName)
                || "com.mi.android.globalFileexplorer".equals(mPackageName)) {
            Log.i(TAG, "nfc touch register by: " + mPackageName);
            NfcTouchManager.getInstance().registerOneHopShareReceiver(mApplicationContext, (dataType, data, extraData) -> {
                Log.i(TAG, "get send data by nfc touch!");
                // Window state is checked again when data arrives, since it may have changed after
                // registration.
                if (FwWindowUtil.isSpecialWindowMode(mApplicationContext) || FwWindowUtil.isFlipDeviceFolded(mApplicationContext)) {
                    Log.i(TAG, "is in special window, handler to mirror!");
                    return false;
                }
                if (mTapShareSendCallback != null) {
                    Log.i(TAG, "handler by mishare, go get data!");
                    // Returns the app callback's answer; false is returned instead when in special
                    // mode or when no callback is registered.
                    return mTapShareSendCallback.onTapShareSend(new NfcTouchDataHandler(mApplicationContext, dataType, data, extraData));
                }
                Log.i(TAG, "mTapShareSendCallback is null, handler to mirror!");
                return false;
            });
        }
    }

}
