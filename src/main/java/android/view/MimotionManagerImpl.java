/*
 * Predicts frame times and gathers refresh-rate preferences, then sends a single chosen rate to
 * the display service through a raw binder transaction. updateFrameData sets the period that
 * getExpectedFrameTime adds to its last result. setPreferredRefreshRate fills a map that
 * syncRefreshRate reduces to one rate and then empties. isEnabled requires both the local and the
 * cloud flag, and support comes from a system property read once.
 */
package android.view;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import android.view.animation.AnimationUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MimotionManagerImpl implements MimotionManagerStub {

    private static final String TAG = "MimotionManagerImpl";

    private static int DEFAULT_CURRENT_REFRESH_RATE = -1;

    private static final boolean SUPPORT_MI_MOTION =  Boolean.parseBoolean(SystemProperties.get("ro.display.mimotion", "false"));

    private IBinder mDisplayManager;
    private long mLastFrameTime = -1;
    private long mCurrentFrameTime = -1;
    private long mFramePeriodNsecs = -1;
    /**
     * Starts at -1, so the first syncRefreshRate always sends a rate.
     */
    private int mCurrentRefreshRate = DEFAULT_CURRENT_REFRESH_RATE;

    private boolean mEnabled = true;
    /**
     * Defaults to false, so isEnabled is false until setCloudEnable(true).
     */
    private boolean mCloudEnabled = false;

    private final Map<Object, Integer> mPreferredRefreshRateMap =
            new ConcurrentHashMap<>();

    public void updateFrameData(long currentFrameTimeNanos, long frameInterval) {
        // Divides by 1,000,000, for example 16,666,666 becomes 16. The result can then be added to
        // the millisecond clock in getExpectedFrameTime.
        final long ms = frameInterval / 1000000;
        mFramePeriodNsecs = ms;
    }

    @Override
    public long getExpectedFrameTime() {
        // Returns the later of the clock and the previous result plus one period. For example,
        // with a previous result of 1000, period 16 and clock 1010, it returns 1016. Repeated
        // calls before the clock catches up each advance by another period.
        mLastFrameTime = mCurrentFrameTime;
        mCurrentFrameTime = AnimationUtils.currentAnimationTimeMillis();
        if (mFramePeriodNsecs != -1 && mLastFrameTime != -1) {
            final long frameTime = mLastFrameTime + mFramePeriodNsecs;
            if (frameTime >= mCurrentFrameTime) {
                mCurrentFrameTime = frameTime;
            }
        }
        return mCurrentFrameTime;
    }

    @Override
    public boolean setPreferredRefreshRate(Object object, int preferredRefreshRate) {
        mPreferredRefreshRateMap.put(object, preferredRefreshRate);
        return true;
    }

    @Override
    public void syncRefreshRate() {
        if (mPreferredRefreshRateMap == null || mPreferredRefreshRateMap.isEmpty()) {
            return;
        }
        int newRefreshRate = 0;
        if (mPreferredRefreshRateMap.size() > 1) {
            int preferredNum = 0;
            for (Integer refreshRate : mPreferredRefreshRateMap.values()) {
                if (refreshRate != 0){
                    preferredNum++;
                    newRefreshRate = Math.max(newRefreshRate, refreshRate);
                }
            }
            if (preferredNum > 1) {
                newRefreshRate = 120;
            }
        } else {
            for (Integer refreshRate : mPreferredRefreshRateMap.values()) {
                newRefreshRate = refreshRate;
                break;
            }
        }

        if (newRefreshRate != mCurrentRefreshRate) {
            mCurrentRefreshRate = newRefreshRate;
            setRefreshRate("mimotion", newRefreshRate);
        }

        // Cleared after every sync, so callers must set their preferences again before the next
        // sync.
        mPreferredRefreshRateMap.clear();
    }

    /**
     * Looks up the display service once and caches it, then writes the name, rate and caller pid.
     * It returns true only if the one-way transact does not throw, and both parcels are recycled
     * in every case.
     */
    private boolean setRefreshRate(String packageName, int rate) {
        boolean result = false;
        if (mDisplayManager == null) {
            mDisplayManager = ServiceManager.getService(Context.DISPLAY_SERVICE);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken( "android.view.android.hardware.display.IDisplayManager");
        data.writeString(packageName);
        data.writeInt(rate);
        data.writeInt(Process.myPid());
        try {
            mDisplayManager.transact(0xFFFFF8,data,reply,IBinder.FLAG_ONEWAY);
            result = true;
            Log.i(TAG,"setMotionRefreshRate fps " + rate + " success ");
        }catch (RemoteException|SecurityException ex){
            Log.e(TAG,"setMotionRefreshRate fps " + rate + " failed "+Log.getStackTraceString(ex));
        }finally {
            data.recycle();
            reply.recycle();
        }
        return result;
    }

    @Override
    public boolean isSupportMiMotion() {
        return SUPPORT_MI_MOTION;
    }

    @Override
    public void setEnable(boolean enable) {
        mEnabled = enable;
    }


    @Override
    public void setCloudEnable(boolean enabled) {
        mCloudEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled & mCloudEnabled;
    }

}
