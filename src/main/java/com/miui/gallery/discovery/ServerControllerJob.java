/*
 * A job that calls ServerControlledListGetter.updateSync() once a day, only while the device is
 * idle, charging and on an unmetered network.
 */
package com.miui.gallery.discovery;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import com.miui.gallery.util.ServerControlledListGetter;

public class ServerControllerJob extends AbstractJob {
    @Override
    public Object execJob() {
        ServerControlledListGetter.updateSync();
        return null;
    }

    @Override
    public JobInfo getJobInfo(Context context, ComponentName componentName) {
        JobInfo jobInfo = new JobInfo.Builder(mJobId, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setPeriodic(DateUtils.DAY_IN_MILLIS)
                .setRequiresDeviceIdle(true)
                .setRequiresCharging(true).build();
        return jobInfo;
    }
}
