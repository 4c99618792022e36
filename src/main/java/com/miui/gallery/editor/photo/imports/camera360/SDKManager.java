/*
 * Prepares the PGEditCoreAPI effect resources once per process and tells listeners on the main
 * thread when that is done. initialize() compares the resource version stored in the photo_editor
 * preferences with SDK_RESOURCE_VERSION. A missing record with no installed effects leads to a
 * fresh install, an older or unknown record leads to an uninstall and then a reinstall, and a
 * matching record completes at once. Each path reaches onInitialized(), directly or through the
 * install callback; it sets the shared mInitialized flag under mInitLock, stores the version only
 * when effects are installed, and posts a message that notifies every registered listener.
 */
package com.miui.gallery.editor.photo.imports.camera360;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.gallery.util.Log;

import java.util.ArrayList;

import us.renbenix.edit.sdk.core.IPGInstallCallback;
import us.renbenix.edit.sdk.core.PGEditCoreAPI;

public class SDKManager {
    private static final String TAG = "SDKManager";
    private static final String PREFERENCE_NAME = "photo_editor";
    private static final String PREFERENCE_KEY_CAMERA_360_SDK_VERSION = "camera_360_sdk_version";
    /**
     * -1 means no install was recorded, and 0 means effects are installed but their version was
     * never recorded; SDK_RESOURCE_VERSION is the version this code installs.
     */
    private static final int SDK_VERSION_INVALID = -1;
    private static final int SDK_VERSION_UNKNOWN = 0;
    private static final int SDK_RESOURCE_VERSION = 1;
    /**
     * Message codes for mHandler: notify every registered listener, or only the one carried in
     * msg.obj.
     */
    private static final int MSG_NOTIFY_ALL_LISTENER = 1;
    private static final int MSG_NOTIFY_LISTENER = 2;

    private static SDKManager sManager;

    /**
     * Synchronized lazy creation gives one shared manager.
     */
    public static synchronized SDKManager getInstance() {
        if (sManager == null) {
            sManager = new SDKManager();
        }
        return sManager;
    }

    private SDKManager() {
        // empty construct
    }

    private Context mContext;
    private final Object mInitLock = new Object();
    private boolean mInitialized = false;
    private ArrayList<InitializeListener> mListeners = new ArrayList<>();

    private IPGInstallCallback mInstallCallback = new IPGInstallCallback() {
        @Override
        public void onInstallStart() {
            Log.d(TAG, "install start");
        }

        @Override
        public void onInstallFinish(int code) {
            // Only 200 counts as installed; after a failure the next launch installs again.
            Log.d(TAG, "install finish, code: %d", code);
            // Initialization completes whatever the code, so listeners are notified after a failed
            // install as well.
            PGEditCoreAPI.setEffectInstalled(code == 200);
            onInitialized();
        }
    };

    private IPGInstallCallback mUpgradeCallback = new IPGInstallCallback() {
        @Override
        public void onInstallStart() {
            Log.d(TAG, "uninstall outdated resources");
        }

        @Override
        public void onInstallFinish(int i) {
            Log.d(TAG, "uninstall finish, code: %d", i);
            // The upgrade continues by clearing the library's installed flag and starting a fresh
            // install with mInstallCallback, whose completion finishes initialization.
            PGEditCoreAPI.setEffectInstalled(false);
            PGEditCoreAPI.installEffects(mInstallCallback);

            SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            pref.edit().putInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION, SDK_VERSION_INVALID).apply();
        }
    };

    public void initialize(Application context) {
        // Returns at once if initialization has already completed; this lock is the same one
        // onInitialized takes to set the flag.
        synchronized (mInitLock) {
            if (mInitialized) {
                return;
            }
        }
        // Kept for the preference access in the callbacks and in onInitialized, which may run
        // later.
        mContext = context;

        PGEditCoreAPI.init(context);

        SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Example: on a first launch nothing is stored, so version is -1. If the library already
        // reports installed effects, version becomes 0, which differs from 1 and so takes the
        // uninstall-and-reinstall path; otherwise -1 takes the plain install path.
        int version = pref.getInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION, SDK_VERSION_INVALID);
        if (version == SDK_VERSION_INVALID && PGEditCoreAPI.isEffectInstalled()) {
            version = SDK_VERSION_UNKNOWN;
        }

        if (version == SDK_VERSION_INVALID) {
            Log.d(TAG, "not installed, continue");
            PGEditCoreAPI.installEffects(mInstallCallback);
        } else if (version != SDK_RESOURCE_VERSION) {
            Log.d(TAG, "find outdated resource: %d, current: %d", version, SDK_RESOURCE_VERSION);
            PGEditCoreAPI.uninstallEffects(mUpgradeCallback);
        } else {
            Log.d(TAG, "resource is up to date, skip");
            onInitialized();
        }
    }

    public boolean isInitialized() {
        synchronized (mInitLock) {
            return mInitialized;
        }
    }

    public void addInitializeListener(InitializeListener listener) {
        synchronized (mInitLock) {
            // A listener added after completion still joins the list and is also sent its own
            // MSG_NOTIFY_LISTENER message, so its onDone runs on the main thread rather than
            // inside this call.
            mListeners.add(listener);

            if (mInitialized) {
                Log.d(TAG, "already initialized, notify immediately");
                Message msg = mHandler.obtainMessage(MSG_NOTIFY_LISTENER);
                msg.obj = listener;
                msg.sendToTarget();
            }
        }
    }

    public void removeInitializeListener(InitializeListener listener) {
        mListeners.remove(listener);
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            // Unknown codes return false, so the Handler falls back to its own handleMessage.
            switch (msg.what) {
                case MSG_NOTIFY_ALL_LISTENER:
                    notifyInitialized();
                    break;
                case MSG_NOTIFY_LISTENER:
                    InitializeListener listener = (InitializeListener) msg.obj;
                    if (listener != null) {
                        listener.onDone();
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    };

    /**
     * Bound to the main looper, so onDone always runs on the main thread whichever thread finished
     * initialization. It is declared after mCallback so that field is already set when this
     * initializer runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), mCallback);

    private void onInitialized() {
        synchronized (mInitLock) {
            mInitialized = true;
            // The flag and the broadcast message are set together under the lock that
            // addInitializeListener also takes.
            mHandler.obtainMessage(MSG_NOTIFY_ALL_LISTENER).sendToTarget();

            SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Recording the current version makes the next launch skip installation, so it is
            // recorded only while the effects are installed.
            if (PGEditCoreAPI.isEffectInstalled()) {
                pref.edit().putInt(PREFERENCE_KEY_CAMERA_360_SDK_VERSION, SDK_RESOURCE_VERSION).apply();
            }
        }
    }

    private void notifyInitialized() {
        Log.d(TAG, "notify listeners, %d total.", mListeners.size());
        @SuppressWarnings("unchecked")
        ArrayList<InitializeListener> listeners = (ArrayList<InitializeListener>) mListeners.clone();
        for (InitializeListener listener : listeners) {
            listener.onDone();
        }
    }

    /**
     * Called on the main thread once initialization completes.
     */
    public interface InitializeListener {
        void onDone();
    }
}
