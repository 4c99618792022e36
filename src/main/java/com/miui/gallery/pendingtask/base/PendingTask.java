package com.miui.gallery.pendingtask.base;

/**
 * A piece of background work of one type that waits for its conditions (network, charging,
 * idle) and runs on its data: the data is kept as bytes (wrapData/parseData) until the task runs,
 * and process says whether the task wants to run again later.
 */
public abstract class PendingTask<T> {
    /**
     * Asked while the task runs whether whoever started it has cancelled it.
     */
    public interface Callback {
        boolean isCancelled();
    }

    private final int mType;
    private volatile boolean mCancelled;
    private volatile Callback mCallback;

    public PendingTask(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isCancelled() {
        Callback callback = mCallback;
        return mCancelled || (callback != null && callback.isCancelled());
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    /**
     * Why the task stopped: "cancelled" when it was cancelled directly, "job_cancelled" when the
     * job that ran it was, null while it is not cancelled.
     */
    public String getCancelReason() {
        if (mCancelled) {
            return "cancelled";
        }
        Callback callback = mCallback;
        if (callback != null && callback.isCancelled()) {
            return "job_cancelled";
        }
        return null;
    }

    /**
     * One of the JobInfo.NETWORK_TYPE_* values that the task needs.
     */
    public abstract int getNetworkType();

    public abstract boolean requireCharging();

    public abstract boolean requireDeviceIdle();

    public abstract T parseData(byte[] data) throws Exception;

    public abstract byte[] wrapData(T data) throws Exception;

    /**
     * Runs the task on its data; true asks for another run later.
     */
    public abstract boolean process(T data) throws Exception;
}
