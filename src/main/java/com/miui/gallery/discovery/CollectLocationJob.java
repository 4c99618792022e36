/*
 * A periodic job that calls loadAllLocation() on the shared LocationManager once a day, and only
 * while the device is charging, idle and on an unmetered network.
 */
package com.miui.gallery.discovery;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import com.miui.gallery.data.LocationManager;

public class CollectLocationJob extends AbstractJob {
    @Override
    public Object execJob() {
        LocationManager.getInstance().loadAllLocation();
        return null;
    }

    @Override
    public JobInfo getJobInfo(Context context, ComponentName componentName) {
        // JobScheduler runs the job only when all three constraints hold at once, so on a device
        // that is never idle on charge with unmetered network the daily run keeps being deferred.
        JobInfo jobInfo = new JobInfo.Builder(mJobId, componentName)
                .setPeriodic(AlarmManager.INTERVAL_DAY)
                .setRequiresCharging(true)
                .setRequiresDeviceIdle(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .build();
        return jobInfo;
    }
}
