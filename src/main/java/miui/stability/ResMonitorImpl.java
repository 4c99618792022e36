/*
 * Sets up per-process resource monitoring through a remote stability service, and runs debug
 * commands that use up file descriptors, Java heap, native memory or allocations on purpose. init
 * fetches the service binder and classifies the process. It then asks the service which of four
 * monitors are on for that class, registers a callback and starts each enabled monitor. mInitOk is
 * set only when init reaches its end with at least one monitor enabled. The callback sends state
 * switches to a background thread, Java heap usage to the heap monitor, and dump requests to
 * debugDump, which parses commands in localDebugDump.
 */
package miui.stability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.android.internal.os.BackgroundThread;
import com.android.internal.util.FastPrintWriter;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import libcore.io.IoUtils;

public class ResMonitorImpl implements ResMonitorStub {
    private static final String TAG = "ResMonitorStub";
    private static final int MB = 1_048_576;
    /**
     * printThresholds labels row i of a threshold table with entry i here, so a table it prints
     * can have at most three rows.
     */
    static final String[] PROC_TYPE_NAME = new String[]{"sys", "app", "svc"};
    static final String[] RES_STATE_NAME = new String[]{"enable", "report", "abort"};
    /**
     * Works out to 3, one per state name.
     */
    static final int THRESHOLD_TYPE_NUM = RES_STATE_NAME.length;

    /**
     * Stays UNKNOWN until init reaches classification; a missing service or an early exception
     * leaves it there.
     */
    private ProcType mProcType = ProcType.UNKNOWN;
    /**
     * Gate for switchResLeakState; false until init finishes with at least one monitor enabled.
     */
    private boolean mInitOk = false;
    private Context mAppContext;
    private IResMonitorService mResMonitorService;
    private FrequentGCDetector mFgcDetector = new FrequentGCDetector();
    private FdLeakTask mLeakTask;
    /**
     * Each element is a 1 MB array held only to keep it from being collected, so the list size is
     * reported as the leaked megabytes.
     */
    private final LinkedList<byte[]> mLeakedMem = new LinkedList<>();

    public ResMonitorImpl() {}

    @Override
    public void init(Context appContext) {
        // Without the service, init returns before the context is stored, so switchResLeakState
        // later logs "system_server" as the package name.
        IResMonitorService rms = getResMonitorService();
        if (rms == null) {
            return;
        }

        mAppContext = appContext;
        String procName = android.os.Process.myProcessName();
        try {
            // Checks run in order: a null context plus the system_server name first, then system
            // app, then an MI app as the service reports it, otherwise third party.
            if (mAppContext == null && "system_server".equals(procName)) {
                mProcType = ProcType.SYSTEM_SERVER;
            }else if (appContext.getApplicationInfo().isSystemApp()) {
                mProcType = ProcType.SYSTEM_APP;
            } else if (rms.isMiApp(procName)) {
                mProcType = ProcType.MI_APP;
            } else {
                mProcType = ProcType.THIRD_PARTY_APP;
            }
            Log.d(TAG, "The current process type is: " + ResMonitorStub.getProcTypeName(mProcType) + ", process name is: " + procName);

            // Resource types: java heap, fd, native heap, fgc
            int[] resTypes = {3, 0, 1, 4};
            // Filled by the service in the same order as resTypes, so index 0 is Java heap, 1 fd,
            // 2 native heap and 3 fgc; the checks below rely on that order.
            int[] resEnabled = new int[resTypes.length]; // 0-disable, 1-enable
            if (!rms.getResMonitorSwitchState(resTypes, ResMonitorStub.getProcTypeName(mProcType), resEnabled)) {
                Log.e(TAG, "Failed to get res monitor enable state!");
                return;
            }
            // 判断是否有效
            boolean hasEnabled = false;
            // If every entry is zero, init returns without registering a callback and mInitOk
            // stays false.
            for (int i=0; i < resTypes.length; i++) {
                if (resEnabled[i] != 0) {
                    hasEnabled = true;
                    break;
                }
            }
            if (!hasEnabled) {
                return;
            }

            // The callback is registered before any monitor starts, so the service can reach this
            // process as soon as monitoring is on.
            rms.registerAppCallback(new ResMonitorAppCallback(), procName);

            if (resEnabled[0] != 0) {
                JavaheapMonitor.INSTANCE.init(appContext, rms);
                Log.d(TAG, "The current process type supports enabling Java heap monitoring");
            }
            if (resEnabled[1] != 0) {
                FdMonitor.INSTANCE.init(appContext, mProcType);
                Log.d(TAG, "The current process type supports enabling  Fd monitoring");
            }
            if (resEnabled[2] != 0) {
                NativeHeapMonitor.INSTANCE.init(this);
                Log.d(TAG, "The current process type supports enabling  Native heap monitoring");
            }
            // 启动高频FGC检测
            if (resEnabled[3] != 0) {
                mFgcDetector.init(rms, ResMonitorStub.getProcTypeName(mProcType));
                mFgcDetector.start();
                Log.d(TAG, "The current process type supports enabling  Fgc monitoring");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get res monitor enable state", e);
            return;
        }

        mInitOk = true;
    }

    /**
     * Handles resType 0 by having FdMonitor capture and report with resNum. Handles resType 2 by
     * passing resNum and newState to NativeThreadMonitor. Other types are ignored.
     */
    public void switchResLeakState(int resType, long resNum, int newState) {
        if (!mInitOk) {
            String pkgName = mAppContext == null ? "system_server" : mAppContext.getPackageName();
            Log.w(TAG, "Ignore switchResLeakState because ResMonitorImpl is not sucessfully initialized. Package name: " + pkgName);
            return;
        }

        switch(resType) {
            case 0:
                FdMonitor.INSTANCE.captureHprofAndReport(resNum);
                break;
            case 2:
                NativeThreadMonitor.INSTANCE.switchState(resNum, newState);
                break;
            default:
                break;
        }
    }

    ProcType getProcType() {
        return mProcType;
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {

    }

    /**
     * Caches the binder once a lookup succeeds. A null result is not cached, so the next call
     * tries the lookup again.
     */
    private IResMonitorService getResMonitorService() {
        if (mResMonitorService != null) {
            return mResMonitorService;
        }

        try {
            mResMonitorService = IResMonitorService.Stub
                    .asInterface(ServiceManager.getService("miui.stability.rms"));
            if (mResMonitorService == null) {
                Log.e(TAG, "Failed to get RMS service. return null.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get RMS service", e);
        }
        return mResMonitorService;
    }

    /**
     * Writes a header line, then one line per row with the values joined by ", ". For example,
     * {{1,2,3},{4,5,6}} prints "    sys: 1, 2, 3" and "    app: 4, 5, 6".
     */
    static void printThresholds(int resType, long[][] threshold, Consumer<String> logConsumer) {
        String resName = ResMonitorStub.getResTypeName(resType);
        logConsumer.accept("Thresholds of " + resName + ":");
        for (int i = 0; i < threshold.length; ++i) {
            StringBuilder sb = new StringBuilder();
            sb.append("    ").append(PROC_TYPE_NAME[i]).append(": ");
            for (int j = 0; j < threshold[i].length; ++j) {
                sb.append(threshold[i][j]);
                if (j < threshold[i].length -1) {
                    sb.append(", ");
                }
            }
            logConsumer.accept(sb.toString());
        }
    }

    /**
     * args[argStart] is the command and args[argStart+1] is parsed before the command is checked.
     * Every command, even an unknown one, therefore needs a numeric second argument, or a
     * NumberFormatException goes up to debugDump.
     */
    public void localDebugDump(PrintWriter pw, String[] args, int argStart) {
        int num = Integer.parseInt(args[argStart + 1]);
        if ("--leak-fd".equals(args[argStart])) {
            if (mLeakTask == null) {
                mLeakTask = new FdLeakTask();
            }
            mLeakTask.startLeak(num);
        } else if ("--leak-mem".equals(args[argStart])) {
            leakMem(pw, num);
        } else if ("--release-mem".equals(args[argStart])) {
            releaseMem(pw, num);
        } else if ("--fgc".equals(args[argStart])) {
            allocSmallObjects(pw, num);
        } else if ("--leak-native".equals(args[argStart])) {
            // For --leak-native the first number is the unit and the third argument is the count.
            int unit = num;
            num = Integer.parseInt(args[argStart + 2]);
            leakNative(pw, unit, num);
        }
    }

    /**
     * Writing every byte means each megabyte is actually touched, not only reserved. The total
     * reported is the running size of mLeakedMem.
     */
    private void leakMem(PrintWriter pw, int nMB) {
        for (int i=0; i < nMB; ++i) {
            byte[] mem = new byte[MB];
            mLeakedMem.add(mem);
            Arrays.fill(mem, (byte)'a');
        }
        String msg = "Leak mem " + nMB + " MB suc. Total: " + mLeakedMem.size() + " MB";
        pw.println(msg);
        Log.i(TAG, msg);
    }

    private void releaseMem(PrintWriter pw, int nMB) {
        // Drops the oldest nMB entries. A zero or negative count releases nothing, and a count
        // above the list size throws IndexOutOfBoundsException.
        if (nMB > 0) {
            mLeakedMem.subList(0, nMB).clear();
        }
        String msg = "Release mem " + nMB + " MB suc. Total: " + mLeakedMem.size() + " MB";
        pw.println(msg);
        Log.i(TAG, msg);
    }

    private void leakNative(PrintWriter pw, int unit, int num) {
        // Passes unit and num to FdMonitor.nativeLeakMem unchanged.
        FdMonitor.nativeLeakMem(unit, num);
    }

    /**
     * Opens descriptors in batches of 10 on the main looper, one batch every 100 ms, until the
     * requested count runs out.
     */
    private static class FdLeakTask implements Runnable {
        /**
         * Static, so descriptors stay referenced for the life of the process, across task
         * instances.
         */
        private static final LinkedList<FileDescriptor> sLeakedFd = new LinkedList<>();

        private AtomicInteger mRestNum = new AtomicInteger(0);
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Totals of 10 or less are ignored, and larger ones are rounded down to a multiple of 10.
         * For example, startLeak(25) adds 20. A new run is posted only if the counter was at or
         * below zero, so a chain already in progress just gets the extra count.
         */
        private void startLeak(int total) {
            if (total <= 10) {
                return;
            }
            if (mRestNum.getAndAdd(total - (total % 10)) <= 0) {
                mHandler.post(this);
            }
        }

        @Override
        public void run() {
            // The counter is decremented before the batch. With 20 pending, the first run leaves
            // 10 and reposts; the second leaves 0 and stops, giving 20 descriptors in total.
            boolean stop = mRestNum.addAndGet(-10) <= 0;
            leakFd1(10);
            if (!stop) {
                mHandler.postDelayed(this, 100);
            }
        }

        /**
         * Each leakFd step only passes num on, so doLeakFd runs five frames below run.
         */
        private void leakFd1(int num) {
            leakFd2(num);
        }

        private void leakFd2(int num) {
            leakFd3(num);
        }

        private void leakFd3(int num) {
            leakFd4(num);
        }

        private void leakFd4(int num) {
            leakFd5(num);
        }

        private void leakFd5(int num) {
            doLeakFd(num);
        }

        /**
         * Opens /dev/null read-only with close-on-exec num times. If an open fails partway, the
         * descriptors already opened stay in sLeakedFd. The log reads the last descriptor's
         * integer through reflection on getInt$.
         */
        private void doLeakFd(int num) {
            FileDescriptor fd = null;
            try {
                for (int i = 0; i < num; ++i) {
                    fd = Os.open("/dev/null", OsConstants.O_RDONLY | OsConstants.O_CLOEXEC, 0);
                    sLeakedFd.add(fd);
                }
                Log.i(TAG, "Succeeded leak fd num: " + num + ". Curr max fd: " + FileDescriptor.class.getMethod("getInt$").invoke(fd));
            } catch (ErrnoException | ReflectiveOperationException ex) {
                Log.e(TAG, "Failed to leak fd: ", ex);
            }
        }
    }

    /**
     * Binder object the service uses to call back into this process; each call reaches the
     * enclosing instance.
     */
    private class ResMonitorAppCallback extends IResMonitorAppCallback.Stub {

        @Override
        public void switchDebugState(int resType, long resNum, int newState) {
            // Posting to BackgroundThread lets the binder thread return at once; the mInitOk check
            // runs later on that thread.
            BackgroundThread.getHandler().post(() -> ResMonitorImpl.this.switchResLeakState(resType, resNum, newState));
        }

        @Override
        public void notifyResNum(int resType, long resNum) {
            // Only type 3, Java heap in init's resTypes order, is forwarded; other types are
            // dropped.
            if (resType == 3) {
                JavaheapMonitor.INSTANCE.notifyUsedSize(resNum);
            }
        }

        @Override
        public void debugDump(ParcelFileDescriptor pfd, String[] args, int argStart) {
            ResMonitorImpl.this.debugDump(pfd, args, argStart);
        }
    }

    /**
     * The writer wraps the caller's descriptor and is flushed after the command runs. The finally
     * block closes the descriptor whether or not the command threw.
     */
    private void debugDump(ParcelFileDescriptor pfd, String[] args, int argStart) {
        try {
            FastPrintWriter pw = new FastPrintWriter(new FileOutputStream(
                    pfd.getFileDescriptor()));
            localDebugDump(pw, args, argStart);
            pw.flush();
        } catch (Exception e) {
            Log.w(TAG, "debugDump failed", e);
        } finally {
            IoUtils.closeQuietly(pfd);
        }
    }

    /**
     * Creates nK × 1000 objects, each unreachable right away, for example 5000 for nK = 5, so the
     * only effect is garbage for the collector.
     */
    private void allocSmallObjects(PrintWriter pw, int nK) {
        for (int i=0; i<nK; ++i) {
            for (int j=0; j<1000; ++j) {
                SmallObject obj = new SmallObject();
            }
        }
        pw.println("Allocated " + nK*1000 + " small objects");
    }

    private static class SmallObject {

    }
}
