/*
 * Drives the pending-task path with a real analysis task. A sticky battery-changed broadcast marks
 * the battery low, so the task's process call returns false. That leaves a pending task of type
 * TYPE and a JobScheduler job whose id is JOB_ID_BASE plus that type. The second test runs the
 * pending task through the manager and then cancels it. It checks that both the task and the job
 * are gone and that a later execute returns false.
 */
package com.miui.gallery.pendingtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import com.miui.gallery.assistant.process.SearchGuideWordCreateTask;
import com.miui.gallery.preference.GalleryPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An analysis task that can't run now (weak battery, not plugged) is kept as a pending task: a
 * job waits for its conditions, and the job's run hands the task its data again.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingTaskManagerTest {
    /**
     * The type under which the task is expected to be posted; its job id is JOB_ID_BASE + 17.
     */
    private static final int TYPE = 17;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setBatteryLow(boolean low) {
        // Sent sticky, so the low-battery extra stays readable after the send by code that asks
        // for the last battery state.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_BATTERY_LOW, low));
    }

    @Test
    public void aTaskOnWeakPowerIsPostedAsAJobWithItsConditions() throws Exception {
        setBatteryLow(true);
        SearchGuideWordCreateTask task = new SearchGuideWordCreateTask();

        // false means the task did not run now.
        assertFalse(task.process(new JSONObject().put("from", "test")));

        // The low battery also clears the power flag in the sync preferences.
        assertFalse(GalleryPreferences.Sync.getPowerCanSync());
        assertTrue(PendingTaskManager.getInstance().hasPendingTask(TYPE));
        JobInfo job = context().getSystemService(JobScheduler.class)
                .getPendingJob(PendingTaskManager.JOB_ID_BASE + TYPE);
        assertNotNull(job);
        // The job's conditions are copied from what the task says it requires.
        assertEquals(task.requireCharging(), job.isRequireCharging());
        assertEquals(task.requireDeviceIdle(), job.isRequireDeviceIdle());
    }

    @Test
    public void theJobRunsThePendingTaskOnceAndCancelDropsIt() throws Exception {
        setBatteryLow(true);
        new SearchGuideWordCreateTask().process(new JSONObject());
        PendingTaskManager manager = PendingTaskManager.getInstance();

        // Still weak: the run posts the task again.
        assertTrue(manager.execute(TYPE, () -> false));
        assertTrue(manager.hasPendingTask(TYPE));

        // Cancelling removes both the pending record and its scheduled job, which the next two
        // checks confirm.
        manager.cancel(TYPE, "test");
        assertFalse(manager.hasPendingTask(TYPE));
        assertNull(context().getSystemService(JobScheduler.class)
                .getPendingJob(PendingTaskManager.JOB_ID_BASE + TYPE));
        // With nothing pending, execute reports false.
        assertFalse(manager.execute(TYPE, () -> false));
    }
}
