package com.miui.gallery.module;

import java.util.HashSet;
import java.util.Set;

/**
 * The gallery's optional resource modules (such as the video editor's extra styles,
 * "com.miui.gallery.extra.videoeditor.v1000"): which are loaded and which are being loaded. The module download
 * service is not on this machine, so no module is loaded unless a loader reports one.
 */
public class GalleryModuleManager {
    private static final GalleryModuleManager sInstance = new GalleryModuleManager();

    private final Set<String> mLoaded = new HashSet<>();
    private final Set<String> mLoading = new HashSet<>();

    public static GalleryModuleManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isModuleLoaded(String module) {
        return mLoaded.contains(module);
    }

    public synchronized boolean isModuleLoading(String module) {
        return mLoading.contains(module);
    }
}
