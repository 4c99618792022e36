package com.miui.gallery.app;

import android.content.Context;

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
     * A GalleryAppImpl context always replaces the stored one. Any other context is stored only
     * when none is set yet.
     */
    public static synchronized void startGalleryApp(Context galleryAppContext) {
        if (sContext == null || galleryAppContext instanceof GalleryAppImpl) {
            sContext = galleryAppContext;
        }
    }
}
