/*
 * Runs space slimming as a scheduled background job. getJobInfo asks for a daily run while the
 * device is charging and idle. execJob calls SpaceSlimmer.slim only when the slim feature is open
 * and slimming after backup is enabled, then records the timing and saved bytes and may post a
 * one-time notification through notifySlimResultIfNeeded. A static flag stops overlapping execJob
 * calls in the process from slimming at the same time.
 */
package com.miui.gallery.discovery.slim;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.SlimActivity;
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.discovery.AbstractJob;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.GallerySamplingStatHelper;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.deviceprovider.ApplicationHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpaceSlimmerJob extends AbstractJob{
    private static final String TAG = "SpaceSlimmerJob";

    /**
     * Shared by all instances: compareAndSet lets one caller in, and the others log and return.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public Object execJob() {
        if (isRunning.compareAndSet(false, true)){
            if(ApplicationHelper.isSlimFeatureOpen()){
                if(GalleryPreferences.Sync.getSlimAfterBackuped()){
                    long begin = System.currentTimeMillis();
                    // No progress listener is passed. The result is -1 when the query failed, and
                    // that value is still reported in space_saved.
                    Long spaceSaved = SpaceSlimmer.slim(null);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("trigger_by","JobScheduler");
                    params.put("time_expenditure",String.valueOf(System.currentTimeMillis()-begin));
                    params.put("space_saved", String.valueOf(spaceSaved));
                    GallerySamplingStatHelper.recordCountEvent("slim", "trigger_slim", params);
                    notifySlimResultIfNeeded(spaceSaved);
                }
            }
            // Cleared only here, after the work, so that a later run can start.
            isRunning.set(false);
        }else{
            Log.d(TAG, "A same job is still running.");
        }
        return null;
    }

    @Override
    public JobInfo getJobInfo(Context context, ComponentName mComponentName) {
        // 86400000 ms is 24 hours, and the scheduler runs the job only when the device is both
        // charging and idle.
        JobInfo jobInfo = new JobInfo.Builder(mJobId, mComponentName)
                .setPeriodic(86400000L) // 一天周期
                .setRequiresCharging(true)
                .setRequiresDeviceIdle(true)
                .build();

        return jobInfo;
    }

    public static void notifySlimResultIfNeeded(Long spaceSaved){
        // Notifies only when spaceSaved reaches the cloud-controlled size threshold and no result
        // notification has ever been shown; a null result never notifies.
        if(spaceSaved != null && spaceSaved >= CloudControlStrategyHelper.getCloudGuideStrategy().getSlimImmediatelySize()
			&& !GalleryPreferences.CloudGuide.getEverNotifySlimResult()){
            Context context = GalleryApp.sGetAndroidContext();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null){
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                notificationBuilder.setContentTitle(context.getString(R.string.slim_result_title));
                notificationBuilder.setContentText(context.getString(
                        R.string.slim_result_size, FormatUtil.formatFileSize(context, spaceSaved)));
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_gallery);
                Intent intent = new Intent(context, SlimActivity.class);
                intent.putExtra("space_saved", spaceSaved);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the
                // activity receives this run's space_saved.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(4, notificationBuilder.build());
                // The flag is set only after notify, which makes this a one-time notification.
                GalleryPreferences.CloudGuide.setEverNotifySlimResult();
            }
        }
    }
}
