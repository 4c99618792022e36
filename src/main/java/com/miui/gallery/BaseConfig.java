package com.miui.gallery;

import com.miui.gallery.util.ScreenUtils;

/**
 * The device configuration that views size their images by.
 */
public class BaseConfig {

    public static class ScreenConfig {
        /** The screen's shorter side in pixels. */
        public static int getScreenWidth() {
            return ScreenUtils.getScreenWidth();
        }

        /** The screen's longer side in pixels. */
        public static int getScreenHeight() {
            return ScreenUtils.getScreenHeight();
        }
    }
}
