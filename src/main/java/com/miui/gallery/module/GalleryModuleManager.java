package com.miui.gallery.module;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The gallery's optional resource modules (such as the video editor's extra styles,
 * "com.miui.gallery.extra.videoeditor.v1000"): which are loaded and which are being loaded. A module comes from
 * the module download service, which is not on this machine: a load ends failed and no module is loaded unless a
 * loader reports one. The end of a load is broadcast in the app ("com.miui.gallery.extra_load_module_success" or
 * "..._failed", with the module as the extra "module").
 */
public class GalleryModuleManager {
    private static final String TAG = "GalleryModuleManager";
    private static final GalleryModuleManager sInstance = new GalleryModuleManager();

    private final Set<String> mLoaded = new HashSet<>();
    private final Set<String> mLoading = new HashSet<>();

    public interface ModuleLoadListener {
        void onLoadSuccess();

        void onLoadFailed();
    }

    public static GalleryModuleManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isModuleLoaded(String module) {
        return mLoaded.contains(module);
    }

    public synchronized boolean isModuleLoading(String module) {
        return mLoading.contains(module);
    }

    /**
     * Loads the module (again with force) and tells the listener; called off the main thread. A module already
     * loaded is reported at once; one being loaded is not asked for twice.
     */
    public void loadModule(boolean force, ModuleLoadListener listener, String module) {
        synchronized (this) {
            if (mLoaded.contains(module) && !force) {
                listener.onLoadSuccess();
                return;
            }
            if (!mLoading.add(module)) {
                return;
            }
        }
        boolean loaded = download(module);
        synchronized (this) {
            mLoading.remove(module);
            if (loaded) {
                mLoaded.add(module);
            }
        }
        LocalBroadcastManager.getInstance(GalleryApp.sGetAndroidContext()).sendBroadcast(
                new Intent(loaded ? "com.miui.gallery.extra_load_module_success" : "com.miui.gallery.extra_load_module_failed")
                        .putExtra("module", module));
        if (loaded) {
            listener.onLoadSuccess();
        } else {
            listener.onLoadFailed();
        }
    }

    /** The module download service's part: it is not on this machine, so nothing is downloaded. */
    private boolean download(String module) {
        Log.w(TAG, "no module download service for %s", module);
        return false;
    }
}
