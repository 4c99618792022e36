/*
 * Posts a notification that invites the user to slim media, at most twice. execJob first checks
 * the preferences through needSlimNotification. It then cancels its own job if
 * ApplicationHelper.isGuideOpenSlim() is false, and otherwise runs the strict check and posts a
 * notification that opens CloudGuideWelcomeActivity, counting each post. getJobInfo and equals
 * read the same counter: with no posts the job repeats every 7 days, after one post it runs once
 * after a two-week delay, and after two posts no JobInfo is built.
 */
package com.miui.gallery.discovery.slim;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.CloudGuideWelcomeActivity;
import com.miui.gallery.discovery.AbstractJob;
import com.miui.gallery.discovery.GalleryJobService;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

public class SlimNotificationJob extends AbstractJob {

    private static final int MAX_NOTIFICATION_TIMES = 2;
    /**
     * 2*7*24*3600*1000 = 1,209,600,000 ms still fits in an int, whose maximum is 2,147,483,647.
     */
    private static final int NOTIFICATION_INTERVAL = 2 * 7 * 24 * 3600 * 1000;   // 2 weeks

    @Override
    public Object execJob() {
        if (needSlimNotification()) {
            if (!ApplicationHelper.isGuideOpenSlim()) {
                // The job cancels itself by its own ID, so it stops running rather than rechecking
                // on every cycle.
                GalleryJobService.cancelJob(GalleryApp.sGetAndroidContext(), getJobId());
                return null;
            }
            SlimGuideChecker.SlimGuideCheckResult result = SlimGuideChecker.check(SlimGuideChecker.Strategy.STRICT);
            if (result.mNeedSlimGuide) {
                Context context = GalleryApp.sGetAndroidContext();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Returning here leaves the counter unchanged, so a later run can still post.
                if (nm == null) {
                    return null;
                }
                Notification.Builder builder = new Notification.Builder(context);
                builder.setContentTitle(context.getString(R.string.cloud_guide_slim_title,
                        FormatUtil.formatFileSize(context, result.mTotalMediaSize)));
                builder.setContentText(context.getString(R.string.cloud_guide_slim_text));
                builder.setSmallIcon(R.mipmap.ic_launcher_gallery);
                Intent intent = new Intent(context, CloudGuideWelcomeActivity.class);
                intent.putExtra("guide_slim", true);
                intent.putExtra("cloud_guide_source", GalleryIntent.CloudGuideSource.NOTIFICATION);
                // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any existing
                // pending intent for this activity.
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pi);
                // The fixed ID 3 makes a second post replace the first notification instead of
                // adding another.
                nm.notify(3, builder.build());
                // The counter rises only after a real post; once it reaches
                // MAX_NOTIFICATION_TIMES, needSlimNotification turns false.
                GalleryPreferences.CloudGuide.increaseSlimNotificationTimes();
            }
        }
        return null;
    }

    private static boolean needSlimNotification() {
        // All three conditions must hold: slimming is not already on, the notification was never
        // clicked, and fewer than two have been posted.
        return !GalleryPreferences.Sync.getSlimAfterBackuped()
                && !GalleryPreferences.CloudGuide.getSlimNotificationClicked()
                && GalleryPreferences.CloudGuide.getSlimNotificationTimes() < MAX_NOTIFICATION_TIMES;
    }

    @Override
    public JobInfo getJobInfo(Context context, ComponentName componentName) {
        JobInfo jobInfo = null;
        if (needSlimNotification()) {
            JobInfo.Builder builder = new JobInfo.Builder(mJobId, componentName)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(true);
            // Only counts 0 and 1 reach here, because 2 or more is excluded above; any other
            // value, such as a negative one, leaves jobInfo null.
            if (GalleryPreferences.CloudGuide.getSlimNotificationTimes() == 0) {
                builder.setPeriodic(AlarmManager.INTERVAL_DAY * 7);
                jobInfo = builder.build();
            } else if (GalleryPreferences.CloudGuide.getSlimNotificationTimes() == 1) {
                builder.setMinimumLatency(NOTIFICATION_INTERVAL);
                jobInfo = builder.build();
            }
        }
        return jobInfo;
    }

    @Override
    public boolean equals(JobInfo oldJobInfo, JobInfo newJobInfo) {
        // Returns false when no notification is needed, when either info is null, or when the IDs
        // differ. Otherwise only the new job's interval or latency is checked against the current
        // count; the old job's timing is not compared.
        boolean equals = false;
        if (needSlimNotification() && newJobInfo != null && oldJobInfo != null) {
            if (oldJobInfo.getId() == newJobInfo.getId()) {
                if (GalleryPreferences.CloudGuide.getSlimNotificationTimes() == 0) {
                    equals = newJobInfo.getIntervalMillis() == AlarmManager.INTERVAL_DAY * 7;
                } else if (GalleryPreferences.CloudGuide.getSlimNotificationTimes() == 1) {
                    equals = newJobInfo.getMinLatencyMillis() == NOTIFICATION_INTERVAL;
                }
            }
        }
        return equals;
    }
}
