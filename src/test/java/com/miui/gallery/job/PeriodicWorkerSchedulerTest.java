/*
 * Calls PeriodicWorkerScheduler.schedule and then reads WorkManager's unique work for card
 * updates. It expects exactly one request, still enqueued and tagged with the worker's class name.
 */
package com.miui.gallery.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start hands the periodic workers to WorkManager; the card job (its scenarios and covers) is kept
 * as one unique periodic work.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicWorkerSchedulerTest {

    @Test
    public void theStartEnqueuesTheCardJobOnce() throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        PeriodicWorkerScheduler.schedule(RuntimeEnvironment.getApplication());

        // The unique-work query returns a future; the bounded wait keeps a stalled query from
        // hanging the test.
        List<WorkInfo> cardJobs = workManager.getWorkInfosForUniqueWork("com.miui.gallery.job.CardUpdate")
                .get(20, TimeUnit.SECONDS);
        assertEquals(1, cardJobs.size());
        assertEquals(WorkInfo.State.ENQUEUED, cardJobs.get(0).getState());
        // WorkManager tags each request with its worker's class name, written with '$' for a
        // nested class.
        assertTrue(cardJobs.get(0).getTags().contains(
                "com.miui.gallery.job.workers.CardUpdateWorkerProvider$CardUpdateWorker"));
    }
}
