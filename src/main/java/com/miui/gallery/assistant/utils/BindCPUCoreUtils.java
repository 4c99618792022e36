/*
 * Pins chosen threads to CPU cores by reading the kernel's per-core maximum frequencies from sysfs
 * and handing the results to native methods in the bindcore library. The static initializer tries
 * to load that library once, then builds the singleton, which starts a dedicated HandlerThread.
 * Render-thread binding is queued as a Runnable on that thread: it finds the fastest core and the
 * thread named RenderThread under /proc, then calls the native bindCPU. Algorithm-thread binding
 * runs on the caller's thread, and only on listed devices. It gathers every core that shares the
 * lowest maximum frequency, or falls back to shieldCPU when none is found.
 */
package com.miui.gallery.assistant.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * USAGE:
 * 1. algoBindMinCPUCore(threadId) to bind the algorithm thread to the min frequency core.
 * 2. bindRenderThreadToLargeCore() to bind the render thread to the large core.
 */
public class BindCPUCoreUtils {

    /**
     * Becomes true when a load attempt starts and goes back to false if System.loadLibrary throws.
     * algoBindMinCPUCore and the queued render task check it before calling native code.
     */
    public static final AtomicBoolean mIsLoadSuccess = new AtomicBoolean(false);

    public static final BindCPUCoreUtils INSTANCE;
    /**
     * Static, so the last winning core survives between calls. getMaxFreqCoreId overwrites it only
     * when it finds a strictly higher frequency during the current scan.
     */
    public static int maxCoreId = -1;
    public final BindCUPCoreHandler mBindCPUCoreHandler;

    /**
     * Compared against Build.DEVICE by exact string match in algoBindMinCPUCore.
     */
    public static final String[] sAlgoBindMinCpuDevice = new String[]{"dijun", "jinghu"};

    static {
        // The library load runs before the singleton is built, so mIsLoadSuccess already holds the
        // outcome by the time any instance method can run.
        checkAndLoadLibBindCPU();
        INSTANCE = new BindCPUCoreUtils();
    }

    public static BindCPUCoreUtils getInstance() {
        return INSTANCE;
    }
    /**
     * Handles only messages with what == 1 whose obj is a Runnable, and runs them on the looper it
     * was given. Any other message is ignored.
     */
    public static class BindCUPCoreHandler extends Handler {
        public BindCUPCoreHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Object task = msg.obj;
                if (task instanceof Runnable) {
                    ((Runnable) task).run();
                }
            }
        }
    }

    /**
     * The HandlerThread is started and never quit, so it stays alive for as long as the singleton
     * exists.
     */
    public BindCPUCoreUtils() {
        HandlerThread thread = new HandlerThread("BindCPUCoreUtils");
        thread.start();
        Looper looper = thread.getLooper();
        mBindCPUCoreHandler = new BindCUPCoreHandler(looper);
    }

    /**
     * compareAndSet lets only one caller attempt the load while the flag is false. Because a
     * failure resets the flag, a later call will try again.
     */
    public static void checkAndLoadLibBindCPU() {
        if (mIsLoadSuccess.compareAndSet(false, true)) {
            try {
                System.loadLibrary("bindcore");
            } catch (Throwable e) {
                mIsLoadSuccess.set(false);
                DefaultLogger.e("BindCPUCoreUtils", "load jni failed.", e);
            }
        }
    }

    public void bindRenderThreadToLargeCore(){
        try {
            // Dropping any still-pending binding request means a burst of calls results in at most
            // one queued scan-and-bind plus the one already running.
            mBindCPUCoreHandler.removeMessages(1);
            Message message = mBindCPUCoreHandler.obtainMessage(1);
            Runnable runnable = () -> {
                final int bigCore = getMaxFreqCoreId();
                final int tid = getRenderThreadId();
                if (tid != -1 && bigCore != -1 && mIsLoadSuccess.get()) {
                    bindCPU(tid, bigCore);
                } else {
                    DefaultLogger.d("BindCPUCoreUtils", "bindRenderThreadToLargeCore Failed: bigCore=" + bigCore + " tid=" + tid);
                }
            };
            message.obj = runnable;
            mBindCPUCoreHandler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans every cpuN directory and keeps the core with the largest cpuinfo_max_freq. For
     * example, cpu0 at 1800000 and cpu7 at 3000000 yields 7. Returns -1 only if no readable
     * frequency has ever been found.
     */
    public final int getMaxFreqCoreId(){
        long maxFreq = -1;
        // Having a cached value only triggers a log line here; the full scan still runs.
        if (maxCoreId != -1) {
            DefaultLogger.d("BindCPUCoreUtils", "The maxCoreId has Cache" + maxCoreId);
        }
        File cpuDir = new File("/sys/devices/system/cpu/");
        // The regex admits only names like cpu0 or cpu12, so the parseInt below always gets
        // digits. Entries such as cpufreq or cpuidle are skipped.
        File[] cpuFiles = cpuDir.listFiles(pathname -> pathname.isDirectory() && pathname.getName().matches("cpu[0-9]+"));
        if (cpuFiles != null) {
            for (File cpuFile : cpuFiles) {
                final int cpuNumber = Integer.parseInt(cpuFile.getName().replace("cpu", ""));
                File freqFile = new File(cpuFile, "cpufreq/cpuinfo_max_freq");
                if (freqFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(freqFile));
                        String line = reader.readLine();
                        if (line != null) {
                            long freq = Long.parseLong(line.trim());
                            // Strict comparison means that among cores with equal top frequency,
                            // the first one in listFiles order wins.
                            if (freq > maxFreq) {
                                maxFreq = freq;
                                maxCoreId = cpuNumber;
                            }
                        }
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }finally {
                        BaseMiscUtil.closeSilently(reader);
                    }
                }
            }
        }
        return maxCoreId;
    }


    /**
     * 获取所有最小的CPU频率的核心ID
     */
    public final int[] getMinFreqCoreIds() {
        // Collects every core that ties for the lowest maximum frequency. For example, cpu0 to
        // cpu3 at 1800000 and cpu4 to cpu7 at 2400000 give [0,1,2,3] in listing order. A core that
        // fails to read or parse is logged and skipped.
        long minFreq = Integer.MAX_VALUE;
        File cpuDir = new File("/sys/devices/system/cpu/");
        File[] cpuFiles = cpuDir.listFiles(pathname -> pathname.isDirectory() && pathname.getName().matches("cpu[0-9]+"));
        List<Integer> coreIds = new ArrayList<>();
        if (cpuFiles != null) {
            for (File cpuFile : cpuFiles) {
                final int cpuNumber = Integer.parseInt(cpuFile.getName().replace("cpu", ""));
                File freqFile = new File(cpuFile, "cpufreq/cpuinfo_max_freq");
                if (freqFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(freqFile));
                        String line = reader.readLine();
                        if (line != null) {
                            long freq = Long.parseLong(line.trim());
                            // A new lower value restarts the set, while an equal value adds to it.
                            if (freq < minFreq) {
                                minFreq = freq;
                                coreIds.clear();
                                coreIds.add(cpuNumber);
                            } else if (freq == minFreq) {
                                coreIds.add(cpuNumber);
                            }
                        }
                    } catch (Exception e) {
                        DefaultLogger.e("BindCPUCoreUtils", "getMinFreqCoreIds error", e);
                    }finally {
                        BaseMiscUtil.closeSilently(reader);
                    }
                }
            }
        }
        return coreIds.stream().mapToInt(Integer::intValue).toArray();
    }
    /**
     * Each entry under /proc/<pid>/task is a thread id, and its comm file holds that thread's
     * name. Returns the first thread whose name is RenderThread, or -1 if none is found or the
     * directory cannot be read.
     */
    public final int getRenderThreadId(){
        File dir = new File("/proc/" + android.os.Process.myPid() + "/task");
        if (!dir.exists()) {
            return -1;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return -1;
        }
        for (File threadDir : files) {
            try {
                File status = new File(threadDir, "comm");
                if (status.exists()) {
                    String comm = readFileToString(status);
                    // readFileToString drops line breaks, and trim removes any remaining
                    // whitespace, so the comparison is against the bare name.
                    if ("RenderThread".equals(comm.trim())) {
                        return Integer.parseInt(threadDir.getName());
                    }
                }
            } catch (Exception e) {
                DefaultLogger.w("BindCPUCoreUtils", "Error reading thread info: " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Joins all lines with no separator between them, so a one-line file such as comm comes back
     * without its newline.
     */
    public final String readFileToString(File file) throws Exception {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bind the algorithm thread to the min frequency core.
     */
    public void algoBindMinCPUCore(int tid) {
        // Does nothing unless the library has loaded and the device name is in
        // sAlgoBindMinCpuDevice. The binding itself runs synchronously on the caller's thread.
        if (mIsLoadSuccess.get() && Arrays.asList(sAlgoBindMinCpuDevice).contains(Build.DEVICE)) {
            int res = bindMinCPUCore(tid);
            DefaultLogger.w("BindCPUCoreUtils", "shieldCPUCore res =" + res);
        }
    }
    public final int bindMinCPUCore(int tid) {
        final int[] coreIds = getMinFreqCoreIds();
        DefaultLogger.w("BindCPUCoreUtils", "tid = " + tid + " bind core index = " + Arrays.toString(coreIds));
        // getMinFreqCoreIds returns an empty array when no frequency is readable, and that case
        // falls through to shieldCPUCore.
        if (coreIds == null || coreIds.length == 0) {
            return shieldCPUCore(tid);
        }
        return bindCPUs(tid, coreIds);
    }

    /**
     * Passes the fixed level 4 to the native shieldCPU for the given thread id.
     */
    public final int shieldCPUCore(int tid) {
        return shieldCPU(tid, 4);
    }
    private native int bindCPU(int tid, int coreId);

    private static native int bindCPUs(int tid, int[] coreIds);

    private native int shieldCPU(int tid, int level);
}
