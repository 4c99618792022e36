/*
 * Loads a vendor performance-boost class by reflection, choosing the MediaTek class or the default
 * one from the "vendor" feature string, and creates one instance of it. It then calls that
 * instance's acquire and release methods to hold a timed performance lock. A single lazily created
 * instance is reached through Holder. The reflected class and methods sit in static fields filled
 * by the constructor, while per-instance flags track progress. The expected order is
 * onBindBackgroundService, which acquires a lock for 2000 unless startup has already finished,
 * then onInitializeFinished, which releases it. Any reflection failure is caught and leaves mPerf
 * null, so startBoost returns false and stopBoost only logs.
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import miui.util.FeatureParser;

public class BootFrameWorkUtil {
    public static String TAG = "BootFrameWorkUtil";

    /**
     * Static, but written by the constructor, so with the single Holder instance they are set
     * once.
     */
    public static Class<?> mBoostClass;
    public static Method mStartBoost;
    public static Method mStopBoost;

    /**
     * Set after any boost attempt, even one that returned false, and read by onInitializeFinished
     * to decide whether to release.
     */
    public boolean mIsStartBoost = false;
    /**
     * Never reset, so once startup is marked finished no later bind can start another boost.
     */
    public boolean mHasInitializedFinish = false;
    public Object mPerf = null;

    // Opcode/value pairs passed to BoostFramework.perfLockAcquire
    public final int[] mBoostQUALCOMPerfList = new int[]{
            1086324736, 1,
            1082146816, 4095, 1082130432, 4095, 1082146832, 4095, 1082130448, 4095,
            1082146848, 4095, 1082130464, 4095, 1082146864, 4095, 1082130480, 4095,
            1082147072, 4095, 1082130688, 4095, 1082147088, 4095, 1082130704, 4095,
            1082147104, 4095, 1082130720, 4095, 1082147120, 4095, 1082130736, 4095,
            1082130944, 4095, 1082147328, 4095 };

    // Opcode/value pairs passed to MtkBoostFramework.perfLockAcquire
    public final int[] mDefaultMtkPerfList = {
            0x00400000, 0x001E8480,
            0x00400100, 0x001E8480,
            0x01000000, 0x0,
            0x00C00000, 0x0
    };

    public BootFrameWorkUtil() {
        try {
            // startBoost repeats the same vendor check to pick its opcode list, so the list
            // matches the class loaded here.
            mBoostClass = Class.forName(isMTKDevice() ? "android.util.MtkBoostFramework" : "android.util.BoostFramework");
            mStartBoost = mBoostClass.getMethod("perfLockAcquire", int.class, int[].class);
            mStopBoost = mBoostClass.getMethod("perfLockRelease");

            // Needs a public no-argument constructor; if it is missing, mPerf stays null even
            // though the methods were found.
            Constructor<?> c = mBoostClass.getConstructor();
            c.setAccessible(true);
            mPerf = c.newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BootFrameWorkUtil getInstance() {
        return BootFrameWorkUtil.Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder on the first getInstance call, which creates the instance lazily
     * and only once without explicit locking.
     */
    public static final class Holder {
        public static final BootFrameWorkUtil INSTANCE = new BootFrameWorkUtil();
    }

    /**
     * Passes timeout as the first perfLockAcquire argument and returns true only if the reflective
     * call completes without throwing.
     */
    public boolean startBoost(int timeout) {
        DefaultLogger.d(TAG, "start boost:" + timeout);
        if (mPerf == null || mBoostClass == null) {
            DefaultLogger.d(TAG, "not init perf or boostClass");
            return false;
        }

        try {
            if (mStartBoost != null) {
                DefaultLogger.d(TAG, "start to boost");
                mStartBoost.setAccessible(true);
                if (isMTKDevice()) {
                    mStartBoost.invoke(mPerf, timeout, mDefaultMtkPerfList);
                } else {
                    mStartBoost.invoke(mPerf, timeout, mBoostQUALCOMPerfList);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            DefaultLogger.e(TAG, "failed to start boost: " + e);
            return false;
        }
        return true;
    }

    /**
     * Never throws: a null mPerf, a missing method or a failed invoke is only logged.
     */
    public void stopBoost() {
        DefaultLogger.d(TAG, "stop boost");
        if (mPerf != null) {
            try {
                if (mStopBoost != null) {
                    DefaultLogger.d(TAG, "stop boosting");
                    mStopBoost.setAccessible(true);
                    mStopBoost.invoke(mPerf);
                }
            } catch (Exception e) {
                DefaultLogger.d(TAG, "failed to stop boost: " + e);
            }
        } else {
            DefaultLogger.d(TAG, "perf is null,not need to stop boost");
        }
    }

    public final boolean isMTKDevice() {
        // Re-reads the feature string on every call rather than caching it.
        return "mediatek".equals(FeatureParser.getString("vendor"));
    }

    public void onInitializeFinished() {
        mHasInitializedFinish = true;
        if (mIsStartBoost) {
            stopBoost();
        }
    }

    public void onBindBackgroundService() {
        if (mHasInitializedFinish) {
            DefaultLogger.d(TAG, "gallery has started and should not boost again");
        } else {
            // The boost is attempted only while startup has not finished.
            startBoost(2000);
            mIsStartBoost = true;
        }
    }
}
