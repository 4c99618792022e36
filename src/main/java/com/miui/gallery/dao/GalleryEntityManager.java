package com.miui.gallery.dao;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.assistant.model.FaceInfo;
import com.miui.gallery.dao.base.EntityManager;
import com.miui.gallery.people.group.GroupImageInfo;
import com.miui.gallery.people.group.GroupInfo;

/**
 * The app's main entity database (gallery_sub.db): face, people, OCR, feature, creation and widget
 * rows. Each entity's table is made when its class is first used.
 */
public class GalleryEntityManager extends EntityManager {
    private static GalleryEntityManager sInstance;

    public static synchronized GalleryEntityManager getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryEntityManager();
            sInstance.setWriteAheadLoggingEnabled(true);
        }
        return sInstance;
    }

    private GalleryEntityManager() {
        super(GalleryApp.sGetAndroidContext(), "gallery_sub.db", 1);
    }

    @Override
    protected void onInitTableList() {
        // The face tables come with the database: the schema upgrade copies a Rust build's faces into them by name.
        addTable(FaceClusterInfo.class);
        addTable(FaceInfo.class);
        addTable(GroupInfo.class);
        addTable(GroupImageInfo.class);
    }
}
