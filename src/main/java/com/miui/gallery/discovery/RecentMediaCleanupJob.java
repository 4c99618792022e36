/*
 * A daily job that calls RecentDiscoveryMediaManager.cleanupInvalidRecords(), needing only an idle
 * device.
 */
package com.miui.gallery.discovery;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.miui.gallery.provider.RecentDiscoveryMediaManager;

public class RecentMediaCleanupJob extends AbstractJob {
    @Override
    public Object execJob() {
        RecentDiscoveryMediaManager.cleanupInvalidRecords();
        return null;
    }

    @Override
    public JobInfo getJobInfo(Context context, ComponentName componentName) {
        JobInfo jobInfo = new JobInfo.Builder(mJobId, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(true)
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .build();
        return jobInfo;
    }
}
