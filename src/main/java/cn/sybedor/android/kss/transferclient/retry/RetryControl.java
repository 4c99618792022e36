package cn.sybedor.android.kss.transferclient.retry;

import miui.cloud.common.XLogger;

/**
 * This class is used to help code do retry count control.
 *
 */
public class RetryControl
{
    // max retry limit, must be set before using this class.
    public static int mMaxRetryLimit;
    
    // number of retry left
    public int mRetryCountDown = mMaxRetryLimit;
    
    /*
     * A flag, indicating whether done() or retry() has been called.
     * This is used to check whether programmer forget to call done() or retry().
     *  
     * Must
     *      be true before using 'this' class (assumed done() or retry() has been called before).
     *      be set to false by calling loopForRetry(). 
     *      be set to true in done() or retry()
     */
    public boolean mDoneOrRetryCalled = true;
    
    /**
     * Set by done(). Once it is true, the next loopForRetry() returns false.
     */
    public boolean mDone = false;
    
    /**
     * Affects only instances created afterward, because each instance copies the limit when
     * constructed.
     */
    public static void setMaxRetryLimit(int maxRetryLimit)
    {
        mMaxRetryLimit = maxRetryLimit;
    }
    
    /**
     * Use this method in a while loop like this:
     * 
     * RetryControl ctrl = new RetryControl();
     * while (ctrl.loopForRetry()) {
     *     try {
     *         // code
     *     } catch(RetriableException e) {
     *         ctrl.retry(e, delayHintMillis);
     *     } catch (NonRetriableException e) {
     *         ctrl.done();
     *         break;
     *     }
     * }
     */
    public boolean loopForRetry()
    {
        if (!mDoneOrRetryCalled) {
            throw new IllegalStateException("either *done* or *retry* must be called at the end of a loop");
        }
        
        // Cleared so the loop body must end in done() or retry(), or the next call throws.
        mDoneOrRetryCalled = false;
        if (mDone) {
            return false;
        } else {
            // Counts down on every pass, including the first. With a limit of 3 the body runs at
            // most 3 times with 2 sleeps. With 0 it still runs once.
            mRetryCountDown--;
            return true;
        }
    }
    
    /**
     * Get the number of times this task should retry left
     */
    public int getRetryCountDown() {
        return mRetryCountDown;
    }
    
    /**
     * Call this to indicate there should be no retry.
     */
    public void done() {
        if (mDoneOrRetryCalled) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        
        mDoneOrRetryCalled = true;
        mDone = true;
    }

    public <TypeRetryReason extends Exception> void retry(
            TypeRetryReason retryReason, long delayHintMillis) throws InterruptedException, TypeRetryReason
    {
        if (mDoneOrRetryCalled) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        mDoneOrRetryCalled = true;

        // Out of attempts, so the original exception is rethrown to the caller.
        if (mRetryCountDown <= 0) {
            // retry count down == 0, don't retry
            throw retryReason;
        } else /* retry count down > 0 */ {
            // Thread.interrupted() clears the interrupt flag before the InterruptedException is
            // thrown.
            if (Thread.interrupted()) {
                // if task is cancelled, don't retry
                throw new InterruptedException();
            }

            long delay = RetryDelayConfig.getDelay(delayHintMillis);
            XLogger.logi("Need retry after " + delay + " ms"
                    + ", because " + retryReason);
            // Also throws InterruptedException if the thread is interrupted during the wait.
            Thread.sleep(delay);
        }
    }
}
