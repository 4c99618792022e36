package com.miui.gallery.util.logger;

import android.content.Context;

import com.miui.gallery.preference.BaseGalleryPreferences;

import java.io.File;

import ch.qos.logback.classic.Level;

/**
 * The app's logger settings: everything from DEBUG up while the debug switch "print log" is on, else from
 * INFO up; the file log lives in the app's files directory.
 */
public class GalleryLoggerConfigurator implements LoggerConfigurator {
    private final Context mContext;

    public GalleryLoggerConfigurator(Context context) {
        mContext = context;
    }

    @Override
    public Level determineLogLevel() {
        return isPrintLog() ? Level.DEBUG : Level.INFO;
    }

    @Override
    public boolean isPrintLog() {
        return BaseGalleryPreferences.Debug.isPrintLog();
    }

    @Override
    public String getFileLogPath() {
        return new File(new File(mContext.getFilesDir(), "log"), "gallery.log").getAbsolutePath();
    }
}
