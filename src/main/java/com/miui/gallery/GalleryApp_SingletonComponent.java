package com.miui.gallery;

import com.miui.gallery.util.logger.GalleryLoggerConfigurator;
import com.miui.gallery.util.logger.LoggerConfigurator;

import java.util.Collections;
import java.util.Set;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

/**
 * The application's singleton component, written by hand because no annotation processor runs in this
 * build: it provides the logger configurator and Hilt's fragment-context flag. No activity is a Hilt entry
 * point, so there is no activity-retained component to build.
 */
final class GalleryApp_SingletonComponent extends GalleryApp_HiltComponents$SingletonC {
    private final GalleryApp mApp;
    private LoggerConfigurator mLoggerConfigurator;

    GalleryApp_SingletonComponent(GalleryApp app) {
        mApp = app;
    }

    @Override
    public void injectGalleryApp(GalleryApp galleryApp) {
        // GalleryApp has no injected members.
    }

    @Override
    public synchronized LoggerConfigurator configurator() {
        if (mLoggerConfigurator == null) {
            mLoggerConfigurator = new GalleryLoggerConfigurator(mApp);
        }
        return mLoggerConfigurator;
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        throw new UnsupportedOperationException("no Hilt activity in this build");
    }
}
