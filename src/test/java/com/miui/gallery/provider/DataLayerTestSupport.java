package com.miui.gallery.provider;

import com.miui.gallery.dao.GalleryEntityManager;

import java.lang.reflect.Field;

/** Each Robolectric test has its own app and files: drop the database singleton of the last one. */
public final class DataLayerTestSupport {
    private DataLayerTestSupport() {
    }

    public static void resetDatabase() throws Exception {
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    /** The same for the entity database (gallery_sub.db). */
    public static void resetEntityManager() throws Exception {
        Field field = GalleryEntityManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryEntityManager manager = (GalleryEntityManager) field.get(null);
        if (manager != null) {
            manager.getDatabase().close();
        }
        field.set(null, null);
    }
}
