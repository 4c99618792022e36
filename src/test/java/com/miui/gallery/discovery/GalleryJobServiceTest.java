/*
 * Checks that the three discovery jobs are pending in the JobScheduler with their constraints,
 * then runs the recent-media cleanup job by hand and waits for its result. The cleanup is started
 * through onStartJob, with a JobParameters object built by reflection. The test then polls the
 * entity manager's record table until one record is left. setUp and tearDown both reset the
 * database and the entity manager, so records inserted by record() don't carry over into another
 * test.
 */
package com.miui.gallery.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.RecentDiscoveryMediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app's start schedules the discovery jobs with the system's JobScheduler; when it starts one,
 * GalleryJobService runs it (here the recent-media cleanup, which drops the records of media gone).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobServiceTest {

    @Before
    public void setUp() throws Exception {
        // The reset runs before the test so that the scanned photo and the two inserted records
        // are the only data the cleanup sees.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Inserts a recent-discovery record for the media id, dated now, straight through the entity
     * manager's singleton, and returns it.
     */
    private static RecentDiscoveryMediaManager.Record record(long mediaId) {
        RecentDiscoveryMediaManager.Record record = new RecentDiscoveryMediaManager.Record();
        record.mMediaId = mediaId;
        record.mDateAdded = System.currentTimeMillis();
        GalleryEntityManager.getInstance().insert(record);
        return record;
    }

    @Test
    public void theStartSchedulesTheJobsAndTheCleanupDropsGoneMedia() throws Exception {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo location = scheduler.getPendingJob(GalleryJobService.JOB_ID_COLLECT_LOCATION);
        assertNotNull(location);
        // The location job must be periodic and must wait for charging, an idle device and an
        // unmetered network; the cleanup job below must wait only for idle, not charging.
        assertTrue(location.isPeriodic() && location.isRequireCharging() && location.isRequireDeviceIdle());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, location.getNetworkType());
        assertNotNull(scheduler.getPendingJob(GalleryJobService.JOB_ID_SERVER_CONTROLLER));
        JobInfo cleanup = scheduler.getPendingJob(GalleryJobService.JOB_ID_RECENT_MEDIA_CLEANUP);
        assertTrue(cleanup.isRequireDeviceIdle() && !cleanup.isRequireCharging());

        // kept is the id of a photo that is really scanned; no photo is scanned under kept + 1000,
        // so that record is the one the cleanup should drop.
        long kept = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        record(kept);
        record(kept + 1000);
        GalleryJobService service = Robolectric.setupService(GalleryJobService.class);
        // JobParameters offers no public constructor, so one is built by reflection and its
        // private jobId is set to the cleanup job's id.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", GalleryJobService.JOB_ID_RECENT_MEDIA_CLEANUP);
        // true from onStartJob means the work goes on after the call returns, which is why the
        // result is polled below.
        assertTrue(service.onStartJob(params));

        List<RecentDiscoveryMediaManager.Record> left = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time
        // so that work posted back to it runs; the loop stops as soon as one record is left.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            left = GalleryEntityManager.getInstance().query(RecentDiscoveryMediaManager.Record.class, null, null);
            if (left.size() == 1) {
                break;
            }
            Thread.sleep(50);
        }
        // If the time runs out, left holds the last query and this assertion fails with its size.
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).mMediaId);
    }
}
