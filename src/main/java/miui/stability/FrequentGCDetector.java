/*
 * Detects bursts of garbage collections while the heap stays small and reports them to the
 * resource monitor service. init fetches per-process limits from the service, falling back to 3
 * GCs within 10 s under 300000000 bytes, and start registers a GC watcher. Each GC's used heap and
 * time are posted to the background handler, where recordGC keeps a sliding window of the last
 * gcCount records and checkMemoryShock tests it. Reports are spaced by at least ten minutes and
 * stop after four.
 */
package miui.stability;

import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.BinderInternal;

import java.util.ArrayList;
import java.util.List;

class FrequentGCDetector {
    private static final String TAG = FrequentGCDetector.class.getSimpleName();
    /**
     * Reporting stops once mTraceNum exceeds this, which allows four reports in total, counts 0
     * through 3.
     */
    private static final int MAX_TRACE_NUM = 3;
    private static final long MIN_REPORT_INTERVAL_MS = 10 * 60 * 1000;  // Ten minutes
    private static final FgcThreshold DEFAULT_THRESHOLD = new FgcThreshold(10 * 1000, 3, 300000000);

    /**
     * Only touched from the background handler thread, since recordGC is always posted there.
     */
    private final List<GCRecord> mGCRecords = new ArrayList<>();
    private IResMonitorService mResMonitorService;
    private static String sProcType;
    /**
     * Volatile because the GC watcher reads it on a different thread from the handler that
     * increments it.
     */
    private volatile int mTraceNum = 0;
    private long mLastReportTimeMs = 0;
    private FgcThreshold mThreshold = DEFAULT_THRESHOLD;

    /**
     * Must run before start, because checkMemoryShock calls mResMonitorService when reporting.
     */
    void init(IResMonitorService service, String procType) {
        mResMonitorService = service;
        sProcType = procType;
        try {
            FgcThreshold threshold = new FgcThreshold();
            // The service fills the passed object; on false or a RemoteException the default
            // threshold stays.
            if (service.getFgcThreshold(Process.myProcessName(), threshold)) {
                mThreshold = threshold;
                Log.i(TAG, "FGC threshold from RMS: " + threshold);
            } else {
                Log.w(TAG, "FGC threshold from RMS failed, use default value: " + mThreshold);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get FGC threshold", e);
        }
    }

    void start() {
        startWatching();
    }

    private void startWatching() {
        Log.i(TAG, "FrequentGCDetector start in process: " + Process.myProcessName());
        BinderInternal.addGcWatcher(() -> {
            if (mTraceNum > MAX_TRACE_NUM) {
                return;
            }
            // Used heap is sampled right after the GC, inside the watcher, before the record is
            // handed off.
            long total = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            long used = total - free;
            long time = System.currentTimeMillis();
            GCRecord record = new GCRecord(used, time);
            // Posting moves list updates and any binder report off the GC watcher onto the single
            // background thread.
            BackgroundThread.getHandler().post(() -> {
                recordGC(record);
            });
        });
    }

    private void recordGC(GCRecord record) {
        if (mTraceNum > MAX_TRACE_NUM) {
            return;
        }
        Log.v(TAG, "Add " + record);
        mGCRecords.add(record);
        // Trims to a sliding window of the last gcCount records.
        if (mGCRecords.size() > mThreshold.getGcCount()) {
            mGCRecords.remove(0);
        }
        checkMemoryShock();
    }

    private void checkMemoryShock() {
        int maxGcCount = mThreshold.getGcCount();
        // Nothing is judged until the window holds gcCount records.
        if (mGCRecords.size() < maxGcCount) {
            return;
        }
        while (mGCRecords.size() > maxGcCount) {
            mGCRecords.remove(0);
        }
        // Rate limit: the window's oldest GC must be at least ten minutes after the last report;
        // the initial 0 lets the first full window through.
        if (mGCRecords.get(0).timeMs - mLastReportTimeMs < MIN_REPORT_INTERVAL_MS) {
            return;
        }
        // Example with defaults: GCs at t, t+4000 and t+8000 ms with peak use 120 MB give duration
        // 8000 < 10000 and 120 MB < 300000000 bytes, so a report is sent.
        long duration = mGCRecords.get(mGCRecords.size() - 1).timeMs - mGCRecords.get(0).timeMs;
        long maxUsed = mGCRecords.stream().mapToLong(x -> x.usedMem).max().getAsLong();
        // Both conditions must hold: GCs closer together than the duration and a heap below the
        // cap, so GCs under heavy memory use are not counted.
        if (duration < mThreshold.getDurationMs() && maxUsed < mThreshold.getMaxHeapUsed()) {
            try {
                String procName = Process.myProcessName();
                String summary = "Frequent GC. " + maxGcCount + " times GC in " + duration +
                        "ms, max used: " + (maxUsed / 1024 / 1024) + " MB";
                Log.e(TAG, summary);
                Log.e(TAG, "Last " + maxGcCount + " GC records: ");
                for (GCRecord record : mGCRecords) {
                    Log.e(TAG, record.toString());
                }
                mResMonitorService.reportFrequentGC(Process.myPid(), procName, sProcType, 0, summary);
                // The count and timestamp are updated only after the binder call succeeds, so a
                // failed report can be retried on the next GC.
                mTraceNum += 1;
                mLastReportTimeMs = System.currentTimeMillis();
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to report frequent GC", e);
            }
        }
    }

    private static class GCRecord {
        private long usedMem;
        private long timeMs;

        private GCRecord(long usedMem, long timeMs) {
            this.usedMem = usedMem;
            this.timeMs = timeMs;
        }

        @Override
        public String toString() {
            // Megabytes use integer division, so values below 1 MB print as 0.
            return "GCRecord{" + "usedMem=" + (usedMem / 1024 / 1024)  + " MB, timeMs=" + timeMs + '}';
        }
    }
}
