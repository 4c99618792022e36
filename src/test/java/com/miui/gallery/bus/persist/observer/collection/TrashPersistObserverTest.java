package com.miui.gallery.bus.persist.observer.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.miui.gallery.bus.GalleryEventBus;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The event bus's persist path: a trash event posted through GalleryPersistEventHelper goes through the
 * producer, the trash module's queue and its executor to TrashPersistObserver, which counts the trash
 * again and, the count having changed, tells the "more" page's recently-deleted entry to update.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashPersistObserverTest {
    private GalleryForegroundEventObserver mObserver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (mObserver != null) {
            GalleryEventBus.getInstance().unSubscribeForegroundEvent(mObserver);
        }
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * The trash count is asked at most once a second and foreground events go out at most every 500 ms:
     * let the clock run while the bus's threads work, for up to 4 s.
     */
    private static void runBus(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void aTrashedPhotosEventReachesTheTrashObserver() throws Exception {
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id;
        try (Cursor cursor = resolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"},
                "localFile = ?", new String[]{file.getPath()}, null)) {
            assertTrue(cursor.moveToFirst());
            id = cursor.getLong(0);
        }
        List<String> updated = new CopyOnWriteArrayList<>();
        mObserver = new GalleryForegroundEventObserver.Builder()
                .withModule(IGalleryEventContract.Module.MORE)
                .onModuleUpdate((module, itemId, type) -> updated.add(itemId))
                .build();
        GalleryEventBus.getInstance().subscribeForegroundEvent(mObserver);
        // Nothing in the trash yet: whatever count the observer saw last, it has seen 0 after this.
        GalleryPersistEventHelper.postTrashBinItemUpdatePersistEvent(Collections.singletonList(id));
        runBus(() -> false);
        updated.clear();

        ContentValues values = new ContentValues();
        values.put("localFlag", 2);
        values.put("delete_time", System.currentTimeMillis());
        assertEquals(1, resolver.update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?", new String[]{String.valueOf(id)}));
        GalleryPersistEventHelper.postTrashBinItemUpdatePersistEvent(Collections.singletonList(id));
        runBus(() -> !updated.isEmpty());
        assertEquals(Collections.singletonList("recent_delete"), updated);
    }
}
