/*
 * Chooses how long to wait before a retry. A server hint inside the configured window is used as
 * it is; otherwise a random delay inside that window is drawn. Bounds are given in seconds and
 * stored in milliseconds, so setRetryDelaySeconds must run before getDelay.
 */
package cn.sybedor.android.kss.transferclient.retry;

import java.util.Random;

import miui.cloud.common.XLogger;

public class RetryDelayConfig
{
    public static long mMaxRetryDelay;
    public static long mMinRetryDelay;
    public static Random sRandom = new Random();

    public static void setRetryDelaySeconds(long minSeconds, long maxSeconds)
    {
        mMaxRetryDelay = maxSeconds * 1000;
        mMinRetryDelay = minSeconds * 1000;
    }
    
    public static long getDelay(long delayHintMillis) {
        long delay;
        if (delayHintMillis < mMinRetryDelay || delayHintMillis > mMaxRetryDelay) {
            delay = getRandomDelay();
        } else {
            delay = delayHintMillis;
        }
        XLogger.logi("hint: " + delayHintMillis + ", " + "delay: " + delay);
        return delay;
    }
    
    public static long getRandomDelay() {
        // Example: with min 2 s and max 5 s, base is 3001, so the modulo yields 0 to 3000 and the
        // result ranges from 2000 to 5000 ms inclusive.
        long base = mMaxRetryDelay - mMinRetryDelay + 1;
        return Math.abs(sRandom.nextLong()) % base + mMinRetryDelay;
    }
}
