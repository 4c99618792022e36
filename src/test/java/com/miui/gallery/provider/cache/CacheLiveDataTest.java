/*
 * Checks that the provider-backed live data hands an observer the ids of the scanned media, and
 * that after its query args change it hands over only the rows the new selection matches. The test
 * scans two photos and builds the live data with an inline executor and a processor that reads
 * column 0 of the cursor. It then idles the main looper so that posted deliveries reach the
 * observer before each check. Each check reads only the latest list the observer recorded, because
 * earlier deliveries may also be in the list.
 */
package com.miui.gallery.provider.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The lists' live data over the main provider: the scanned media as records, queried again on new args. */
@RunWith(RobolectricTestRunner.class)
public class CacheLiveDataTest {
    /** Takes each row's id, as a list's processor takes its records. */
    private static final IMediaProcessor<MediaCacheItem, Long> IDS = new IMediaProcessor<MediaCacheItem, Long>() {
        @Override
        public List<Long> processCache(List<? extends MediaCacheItem> cache, Bundle extras) {
            // Throwing makes the test fail at once if the live data produces its lists from the
            // cache branch instead of from the cursor.
            throw new AssertionError("the live data reads the provider's cursor");
        }

        @Override
        public List<Long> processCursor(Cursor cursor) {
            List<Long> ids = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Column 0 is _id, because the projection passed when the live data is built is
                // just {"_id"}.
                ids.add(cursor.getLong(0));
            }
            return ids;
        }
    };

    @Before
    public void setUp() throws Exception {
        // The database is reset before and after each test so that rows left by other tests cannot
        // change the count of 2.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void observedItListsTheScannedMediaAndQueriesAgainOnNewArgs() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2021:03:04 05:06:07");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2022:03:04 05:06:07");
        // An empty ViewModel is enough to serve as the owner argument.
        ViewModel owner = new ViewModel() {
        };
        // Runnable::run runs submitted work on the calling thread, and "_id ASC" makes all.get(1)
        // the larger of the two ids.
        CacheLiveData<MediaCacheItem, Long> data = CacheLiveDataKt.cacheLiveData(owner,
                RuntimeEnvironment.getApplication(), GalleryContract.Media.URI, new String[]{"_id"}, null, null,
                "_id ASC", Runnable::run, IDS);
        List<List<? extends Long>> seen = new ArrayList<>();
        Observer<List<? extends Long>> observer = seen::add;
        data.observeForever(observer);
        // Idling the main looper runs whatever was posted to it, so the observer has been called
        // before the assertion reads seen.
        shadowOf(Looper.getMainLooper()).idle();
        List<? extends Long> all = seen.get(seen.size() - 1);
        assertEquals(2, all.size());

        // The new selection binds the second id, so only that one row can match, e.g. ids [7, 8]
        // narrow to [8].
        data.updateQueryArgs(GalleryContract.Media.URI, "_id=?", new String[]{String.valueOf(all.get(1))},
                "_id ASC", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(all.get(1)), seen.get(seen.size() - 1));
        // Removing the observer and closing the live data stops any further queries once the test
        // ends.
        data.removeObserver(observer);
        data.close();
    }
}
