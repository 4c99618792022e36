package com.miui.gallery.base.thread;

/**
 * A command of the background transfer: its type, its priority in the queue, how often it may be
 * tried again and how many of its type may run at once. Two tasks of one class and key merge.
 */
public abstract class BaseTask<T> implements Command {
    protected final String TAG = getClass().getSimpleName();

    private final int mType;
    private final int mPriority;
    private final int mMaxRetries;
    private final int mMaxConcurrentCount;
    private final RequestCommandQueue.OnItemChangedListener mListener;
    private int mRetryCount;

    public BaseTask(int type, int priority, int maxRetries, int maxConcurrentCount, RequestCommandQueue.OnItemChangedListener listener) {
        mType = type;
        mPriority = priority;
        mMaxRetries = maxRetries;
        mMaxConcurrentCount = maxConcurrentCount;
        mListener = listener;
    }

    /** The work of the task; its result. */
    public abstract T run() throws Exception;

    public int getType() {
        return mType;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    public int getMaxConcurrentCount() {
        return mMaxConcurrentCount;
    }

    public RequestCommandQueue.OnItemChangedListener getOnItemChangedListener() {
        return mListener;
    }

    /** Counts one more try; false once the tries allowed are used up. */
    public boolean retry() {
        if (mRetryCount >= mMaxRetries) {
            return false;
        }
        mRetryCount++;
        return true;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public boolean canMergeWith(Command command) {
        return command != null && command.getClass() == getClass() && getKey().equals(command.getKey());
    }

    @Override
    public boolean needProcess() {
        return true;
    }

    @Override
    public long getDelay(long now) {
        return 0;
    }
}
