/*
 * Detects once per process whether a Settings.Secure flag marks the device as MiShow, and caches
 * the answer in volatile static fields. hasMiShowDemo uses double-checked locking around
 * queryMiShowDeviceWithTimeout. That method runs the settings read on a ThreadManager worker and
 * waits at most 2000 ms, while the three handle methods turn a timeout, an interruption or a task
 * failure into false.
 */
package com.miui.gallery.provider.mishow;

import android.content.Context;
import android.provider.Settings;

import com.miui.gallery.util.logger.DefaultLogger;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * MiShow设备检测工具类
 * 用于在相册模块中检测设备是否为MiShow设备
 *
 */
public class MiShowHelperUtils {
    private static final String TAG = "MiShowHelperUtils";
    
    
    /**
     * sIsMiShowDevice is written before sMiShowInitialized is set, so a reader that sees the flag
     * as true through the volatile write also sees the stored answer.
     */
    public static volatile boolean sIsMiShowDevice = false;
    public static volatile boolean sMiShowInitialized = false;
    public static final Object MISHOW_LOCK = new Object();

    
    /**
     * 检测设备是否为MiShow设备
     * 使用缓存机制避免重复检测，后台可执行
     * 
     * @param context 应用上下文，用于获取ContentResolver
     * @return true表示是MiShow设备，false表示不是MiShow设备
     */
    public static boolean hasMiShowDemo(Context context) {
        
        // Lock-free fast path once a result has been cached.
        if (sMiShowInitialized) {
            return sIsMiShowDevice;
        }
        
        boolean result;
        synchronized (MISHOW_LOCK) {
            // Rechecked under the lock so that concurrent first callers query only once; the
            // others wait for the lock, for up to the query's 2000 ms timeout.
            if (!sMiShowInitialized) {
                try {
                    // A null context or a thrown exception returns false without setting
                    // sMiShowInitialized, so a later call queries again. A timeout instead makes
                    // the query return false, and that false is cached.
                    if (context == null) {
                        DefaultLogger.w(TAG, "hasMiShowDemo: context is null");
                        return false;
                    }
                    
                    sIsMiShowDevice = queryMiShowDeviceWithTimeout(context);
                    sMiShowInitialized = true;

                    DefaultLogger.d(TAG, "hasMiShowDemo: device is %s", 
                                sIsMiShowDevice ? "MiShow device" : "normal device");
                    
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "hasMiShowDemo: error occurred", e);
                    return false;
                }
            }
            result = sIsMiShowDevice;
        }
        return result;
    }
    
    /**
     * 使用超时机制执行MiShow设备查询
     * 在独立线程中执行查询，避免阻塞调用线程
     * 
     * @param context 应用上下文
     * @return true表示是MiShow设备，false表示不是或查询失败
     */
    public static boolean queryMiShowDeviceWithTimeout(Context context) {
        FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // 通过Settings.Secure读取配置项
                    // 配置项存在且值为1表示是MiShow设备，否则不是
                    return Settings.Secure.getInt(context.getContentResolver(), "disable_security_by_mishow", 0) == 1;
                } catch (Exception e) {
                    DefaultLogger.e(TAG, "queryMiShowDeviceWithTimeout: query error", e);
                    return Boolean.FALSE;
                }
            }
        });

        // The read runs on a ThreadManager worker while the calling thread blocks in get below.
        ThreadManager.execute(79, futureTask);

        long timeoutMs = 2000L;
        try {
            Boolean result = futureTask.get(timeoutMs, TimeUnit.MILLISECONDS);
            return result != null && result;
        } catch (TimeoutException e) {
            return handleTimeoutException(futureTask);
        } catch (InterruptedException e) {
            return handleInterruptedException(futureTask, e);
        } catch (ExecutionException e) {
            return handleExecutionException(e);
        }
    }

    public static boolean handleTimeoutException(FutureTask<?> futureTask) {
        DefaultLogger.w(TAG, "queryMiShowDeviceWithTimeout: timeout after %d ms, return false", 2000L);
        // cancel(true) interrupts the worker if the settings read is still running.
        futureTask.cancel(true);

        return false;
    }

    public static boolean handleInterruptedException(FutureTask<?> futureTask, InterruptedException e) {
        // The interrupt status is restored so that callers further up the stack can still see it.
        Thread.currentThread().interrupt();
        futureTask.cancel(true);
        DefaultLogger.w(TAG, "queryMiShowDeviceWithTimeout: thread interrupted, return false", e);
        return false;
    }

    public static boolean handleExecutionException(ExecutionException e) {
        DefaultLogger.e(TAG, "queryMiShowDeviceWithTimeout: execution error", e);
        return false;
    }
}
