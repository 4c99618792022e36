/*
 * Slows fling animations on the app's main thread, either by skipping frames or by stretching the
 * frame interval. init reads a per-package position-difference limit, from a settings JSON string
 * or else from a resource array. setFlingState then marks the fling slow when the position barely
 * moves between calls, and resets it when the fling ends. skipFrameIfNeeded and
 * getFlingFrameInterval act on that slow state at high frame rates.
 */
package android.view;

import android.content.Context;
import android.miui.R;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.util.MiuiScrollOptimizerStub;
import android.util.Slog;
import android.view.animation.ChoreographerInjectorStub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlingPromotionImpl implements FlingPromotionStub {

    private static final String TAG = "FlingPromotion";

    private static final boolean FLING_PROMOTION_ENABLE = SystemProperties
        .getBoolean("persist.sys.flingpromotion.enable", false);

    private static final boolean DEBUG_ENABLE = SystemProperties
        .getBoolean("persist.sys.flingpromotion.debug", false);

    private static final int DEBUG_POS_LIMIT = SystemProperties
        .getInt("persist.sys.flingpromotion.debug.limit", 0);

    /**
     * Static, so it is shared by every instance and keeps the position from the previous
     * setFlingState call.
     */
    private static int mLastPosition = 0;

    private boolean mIsInit = false;
    private boolean mEnable = false;
    private int mMainThreadId = -1;

    private String mPkgName;
    private int mPosDiffLimit = 0;
    /**
     * Static; holds either the raw or the stretched interval from the latest skipFrameIfNeeded
     * call.
     */
    private static long mAdjustFrameInterval = 0;

    private static final int FLING_SLOW = 1;

    @Override
    public void init(Context context) {
        // Runs at most once, and only when the promotion property is on.
        if (!FLING_PROMOTION_ENABLE || mIsInit || context == null) {
            return;
        }
        mIsInit = true;
        mPkgName = context.getPackageName();
        // A process's main-thread tid equals its pid, so storing the pid lets
        // isFlingPromotionEnable accept only the main thread.
        mMainThreadId = Process.myPid();
        parseConfigurationData(context);
        // Enabled only when configuration gave a non-zero limit. The debug override below runs
        // afterwards, so it changes the limit but cannot enable the feature; for example, a
        // configured 0 and a debug value of 50 stay disabled.
        mEnable = mPosDiffLimit != 0;
        if (DEBUG_ENABLE) {
            mPosDiffLimit = DEBUG_POS_LIMIT > 0 ? DEBUG_POS_LIMIT : mPosDiffLimit;
            Slog.i(TAG, "init, mEnable:" + mEnable
                + " packageName:" + mPkgName + " limit:" + mPosDiffLimit
                + " DEBUG_POS_LIMIT:" + DEBUG_POS_LIMIT);
        }
    }

    private void traceMessage(String msg) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, msg);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Expects JSON of the form {"enable":bool,"item":[{"name":...,"limit":int}]}. If the last
     * matching name wins.
     */
    private void parseConfigurationData(Context context) {
        //Parse cloud configuration data
        try {
            String cloudPkgData = Settings.System.getString(context.getContentResolver(), "fling_promotion_pkg_list");
            if (cloudPkgData != null && !"".equals(cloudPkgData)) {
                JSONObject jsonObject = new JSONObject(cloudPkgData);
                boolean enable = jsonObject.getBoolean("enable");
                if (enable) {
                    JSONArray itemList = jsonObject.getJSONArray("item");
                    for (int i = 0; i < itemList.length(); i++) {
                        JSONObject item = itemList.getJSONObject(i);
                        if (mPkgName.equals(item.getString("name"))) {
                            mPosDiffLimit = item.getInt("limit");
                        }
                    }
                }
                // A non-empty settings string ends the search even when no item matched, so the
                // resource list is consulted only when the string is null or empty, or the JSON
                // fails to parse.
                return;
            } else {
                Slog.w(TAG, "init cloud list failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Parse local configuration data
        try {
            String[] pkgList = context.getResources().getStringArray(R.array.fling_promotion_list);
            if (pkgList != null && pkgList.length != 0) {
                for (String s : pkgList) {
                    // Each resource entry is "package,limit". An entry that is malformed throws,
                    // the exception is caught below, and the remaining entries are not read.
                    String[] pkgInfo = s.split(",");
                    if (mPkgName.equals(pkgInfo[0])) {
                        mPosDiffLimit = Integer.parseInt(pkgInfo[1]);
                    }
                }
            } else {
                Slog.w(TAG, "init xml list failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFlingPromotionEnable() {
        return mEnable && Process.myTid() == mMainThreadId;
    }

    public boolean skipFrameIfNeeded(long frameIntervalNanos) {
        if (!isFlingPromotionEnable()) {
            return false;
        }

        mAdjustFrameInterval = frameIntervalNanos;
        // Example: an interval of 8,333,333 ns gives 120 fps, which takes the slow-fling branch.
        int fps = (int) (1000000000L / frameIntervalNanos);
        if ((fps > 100) && (MiuiScrollOptimizerStub.getFlingSpeed() == FLING_SLOW)) {
            // When buffer info is known and no buffer is free, the frame is skipped outright
            // rather than stretched.
            if (ChoreographerInjectorStub.getInstance().hasDynamicBufferInfo()
                    && !ChoreographerInjectorStub.getInstance().hasAvailableBuffers(1)) {
                traceMessage("Frame skipped due to has not buffer");
                Slog.i(TAG, "Frame skipped due to has not buffer");
                return true;
            }

            // The interval is stretched by fps/60, so 120 fps turns 8,333,333 ns into about
            // 16,666,666 ns, a 60 fps pace.
            float ratio = fps / 60f;
            mAdjustFrameInterval = (long) (frameIntervalNanos * ratio);
            if (DEBUG_ENABLE) {
                Slog.i(TAG, "increase timeinterval from " + frameIntervalNanos + " to " + mAdjustFrameInterval);
            }
        }
        return false;
    }

    public long getFlingFrameInterval() {
        return mAdjustFrameInterval;
    }

    public void setFlingState() {
        if (!isFlingPromotionEnable()) {
            return;
        }

        int position = MiuiScrollOptimizerStub.getFlingPosition();
        // Both positions must be non-zero, so the first sample after a reset can never switch the
        // fling to slow.
        if (isFlingSlow(position) && mLastPosition != 0 && position != 0) {
            Slog.i(TAG, "setFlingSpeed FLING_SLOW "
                + " position " + position
                + " mLastPosition " + mLastPosition);
            Trace.beginAsyncSection("Fluency_Test:refresh_rate_range:" + "60", 0);
            MiuiScrollOptimizerStub.setFlingSpeed(FLING_SLOW);
        } else if ((MiuiScrollOptimizerStub.getFlingSpeed() == FLING_SLOW) && isFlingEnd(position)) {
            Trace.endAsyncSection("Fluency_Test:refresh_rate_range:" + "60", 0);
            Slog.i(TAG, "resetFlingSpeed");
            MiuiScrollOptimizerStub.resetFlingSpeed();
        }
        // Updated on every enabled call, so the next comparison measures movement since this call.
        mLastPosition = position;

        if (DEBUG_ENABLE) {
            Trace.traceCounter(Trace.TRACE_TAG_VIEW, "app position", position);
            Trace.traceCounter(Trace.TRACE_TAG_VIEW, "adjustFrameInterval", (int) (mAdjustFrameInterval / 1000));
        }
    }

    /**
     * Slow means fling state 2 is active, the speed is not already slow, and the position moved no
     * more than the limit. Example: with limit 20, a move from 500 to 510 has difference 10 and
     * counts as slow.
     */
    public boolean isFlingSlow(int position) {
        return PreRenderScrollOptimizerStub.getInstance().hasFlingState(2)
            && MiuiScrollOptimizerStub.getFlingSpeed() != FLING_SLOW
            && Math.abs(position - mLastPosition) <= mPosDiffLimit;
    }

    /**
     * Ends when fling state 2 is gone, or when the position's magnitude shrinks; for example, last
     * 510 and now 505.
     */
    private boolean isFlingEnd(int position) {
        return !PreRenderScrollOptimizerStub.getInstance().hasFlingState(2)
            || (mLastPosition != 0 && Math.abs(mLastPosition) > Math.abs(position));
    }
}
