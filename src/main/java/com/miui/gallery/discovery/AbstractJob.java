package com.miui.gallery.discovery;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.Objects;

/**
 * One background job of {@link GalleryJobService}: its id (set when the service lists it), the
 * JobInfo under which it is scheduled (null: not to be scheduled now) and the work that it does
 * when the scheduler starts it, off the main thread.
 */
public abstract class AbstractJob {
    protected int mJobId;

    public abstract Object execJob();

    public abstract JobInfo getJobInfo(Context context, ComponentName componentName);

    public int getJobId() {
        return mJobId;
    }

    void setJobId(int jobId) {
        mJobId = jobId;
    }

    /**
     * Whether a job already scheduled as oldJobInfo may stay as it is instead of newJobInfo: same id,
     * period, latency and constraints.
     */
    public boolean equals(JobInfo oldJobInfo, JobInfo newJobInfo) {
        if (oldJobInfo == null || newJobInfo == null) {
            return oldJobInfo == newJobInfo;
        }
        return oldJobInfo.getId() == newJobInfo.getId()
                && oldJobInfo.isPeriodic() == newJobInfo.isPeriodic()
                && oldJobInfo.getIntervalMillis() == newJobInfo.getIntervalMillis()
                && oldJobInfo.getMinLatencyMillis() == newJobInfo.getMinLatencyMillis()
                && oldJobInfo.isRequireCharging() == newJobInfo.isRequireCharging()
                && oldJobInfo.isRequireDeviceIdle() == newJobInfo.isRequireDeviceIdle()
                && oldJobInfo.getNetworkType() == newJobInfo.getNetworkType()
                && Objects.equals(oldJobInfo.getService(), newJobInfo.getService());
    }
}
