package com.miui.gallery.util.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The gallery's slf4j loggers (served by logback-android): the sync layer's loggers are named "Sync.<tag>".
 */
public class GalleryLoggerFactory {
    private GalleryLoggerFactory() {
    }

    public static Logger getSyncLogger(String tag) {
        return LoggerFactory.getLogger("Sync." + tag);
    }
}
