package com.miui.gallery.job;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import com.miui.gallery.job.workers.CardUpdateWorkerProvider;
import com.miui.gallery.job.workers.MediaFeatureChargingWorkerProvider;
import com.miui.gallery.job.workers.MonthStatisticsWorkerProvider;
import com.miui.gallery.job.workers.TripTimelineWorkProvider;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.Arrays;
import java.util.List;

/**
 * Hands the app's periodic workers ({@link IPeriodicWorkerProvider}s marked with
 * {@link PeriodicWorkerProvider}) to WorkManager: a unique one under its name, kept when it is
 * already enqueued, the others as new periodic work.
 */
public class PeriodicWorkerScheduler {
    private static final String TAG = "PeriodicWorkerScheduler";

    public static List<IPeriodicWorkerProvider> getProviders() {
        return Arrays.asList(new CardUpdateWorkerProvider(), new MediaFeatureChargingWorkerProvider(),
                new MonthStatisticsWorkerProvider(), new TripTimelineWorkProvider());
    }

    public static void schedule(Context context) {
        WorkManager workManager;
        try {
            workManager = WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            // No initializer ran at the start (the manifest names none): start it here.
            WorkManager.initialize(context, new Configuration.Builder().build());
            workManager = WorkManager.getInstance(context);
        }
        for (IPeriodicWorkerProvider provider : getProviders()) {
            PeriodicWorkerProvider spec = provider.getClass().getAnnotation(PeriodicWorkerProvider.class);
            if (spec != null && spec.unique()) {
                workManager.enqueueUniquePeriodicWork(spec.uniqueName(), ExistingPeriodicWorkPolicy.KEEP,
                        provider.getWorkRequest());
            } else {
                workManager.enqueue(provider.getWorkRequest());
            }
            DefaultLogger.d(TAG, "scheduled %s", provider.getClass().getSimpleName());
        }
    }
}
