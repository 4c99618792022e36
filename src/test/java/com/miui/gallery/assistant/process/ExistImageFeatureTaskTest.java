/*
 * Three photos are scanned into an emptied database, and an ExistImageFeatureTask subclass takes
 * batches of two and records each item id. processInternal must hand every photo over exactly
 * once, in scan order across both batches, and leave mLevelAtomic at the last photo's id.
 */
package com.miui.gallery.assistant.process;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.assistant.model.MediaFeatureItem;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExistImageFeatureTaskTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void eachPhotoIsProcessedOnceAcrossBatches() throws Exception {
        long first = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240701_080000.jpg", "2024:07:01 08:00:00");
        long second = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240701_080100.jpg", "2024:07:01 08:01:00");
        long third = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240701_080200.jpg", "2024:07:01 08:02:00");
        List<Long> processed = new ArrayList<>();
        // With a batch size of 2, three photos need two batches: the first holds first and second,
        // the second holds only third, which tests the hand-off between them.
        ExistImageFeatureTask task = new ExistImageFeatureTask(6) {
            @Override
            public int getDefaultImageCountEachTime() {
                return 2;
            }

            @Override
            public boolean processItems(JSONObject data, List<MediaFeatureItem> items, boolean isInit,
                    boolean triggerByUser) {
                for (MediaFeatureItem item : items) {
                    processed.add(item.getId());
                }
                // Every batch reports success, so nothing is expected to be retried or handed over
                // twice.
                return true;
            }
        };

        task.processInternal(new JSONObject(), 6, 10);

        assertEquals(Arrays.asList(first, second, third), processed);
        // mLevelAtomic must end on the last processed id, third's id narrowed to int.
        assertEquals((int) third, task.mLevelAtomic.get());
    }
}
