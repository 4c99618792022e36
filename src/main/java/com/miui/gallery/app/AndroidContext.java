package com.miui.gallery.app;

import android.content.Context;

import com.miui.gallery.GalleryApp;

public class AndroidContext {
    private static Context sContext;

    public static Context sGetAndroidContext() {
        return sContext;
    }

    public static synchronized void startEntryClass(Context entryClassContext) {
        if (sContext == null) {
            sContext = entryClassContext;
        }
    }

    /**
     * The application's context (GalleryApp, which took over from the old GalleryAppImpl) always
     * replaces the stored one. Any other context is stored only when none is set yet.
     */
    public static synchronized void startGalleryApp(Context galleryAppContext) {
        if (sContext == null || galleryAppContext instanceof GalleryApp) {
            sContext = galleryAppContext;
        }
    }
}
