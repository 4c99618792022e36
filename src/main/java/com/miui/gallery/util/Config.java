/*
 * Caches the screen size in pixels in one process-wide instance. get() creates it lazily from the
 * app context's display metrics on the first call, and the stored sizes are never refreshed
 * afterward.
 */
package com.miui.gallery.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.miui.gallery.GalleryApp;

public final class Config {
    public static class GlobalConfig{
        private static GlobalConfig sInstance;
        private int screenWidthPixels;
        private int screenHeightPixels;

        /**
         * Synchronized, so concurrent first calls still create only one instance.
         */
        public static synchronized GlobalConfig get(){
            if (sInstance == null) {
                sInstance = new GlobalConfig();
            }
            return sInstance;
        }


        private GlobalConfig(){
            DisplayMetrics dm = new DisplayMetrics();
            dm = GalleryApp.sGetAndroidContext().getResources().getDisplayMetrics();
            // sizes are stored as seen in portrait orientation
            if (GalleryApp.sGetAndroidContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                screenWidthPixels = dm.widthPixels;
                screenHeightPixels = dm.heightPixels;
            } else {
                // Any orientation other than portrait swaps the two sides, e.g. metrics of
                // 2340x1080 are stored as width 1080 and height 2340.
                screenWidthPixels = dm.heightPixels;
                screenHeightPixels = dm.widthPixels;
            }
        }

        public int getScreenWidthPixel(){
            return screenWidthPixels;
        }

        public int getScreenHeightPixel(){
            return screenHeightPixels;
        }
    }
}
