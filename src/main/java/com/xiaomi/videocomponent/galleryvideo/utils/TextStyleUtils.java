/*
 * Sets the system "sans-serif-medium" typeface at normal style on every TextView passed in;
 * passing none does nothing.
 */
package com.xiaomi.videocomponent.galleryvideo.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public class TextStyleUtils {
    public static void setMiLanPro_medium(TextView... views) {
        Typeface tfAfterUpgrade = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        for (TextView view : views) {
            view.setTypeface(tfAfterUpgrade);
        }
    }
}
