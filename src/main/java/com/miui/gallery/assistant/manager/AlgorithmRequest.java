package com.miui.gallery.assistant.manager;

import com.miui.gallery.assistant.manager.request.param.RequestParams;
import com.miui.gallery.assistant.manager.result.AlgorithmResult;

/**
 * One run of an algorithm on the input that its params give; it can be cancelled while it runs,
 * and a request that keeps its result for later saves it in onSaveResult.
 */
public abstract class AlgorithmRequest<I, P extends RequestParams<I>, R extends AlgorithmResult> {
    public enum Priority {
        PRIORITY_HIGH,
        PRIORITY_NORMAL,
        PRIORITY_LOW
    }

    protected final String TAG = getClass().getSimpleName();
    protected final Priority mPriority;
    protected final P mParams;
    private volatile boolean mCancelled;

    public AlgorithmRequest(Priority priority, P params) {
        mPriority = priority;
        mParams = params;
    }

    public Priority getPriority() {
        return mPriority;
    }

    public P getParams() {
        return mParams;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Runs the algorithm on the params' input.
     */
    public R execute() {
        return process(mParams != null ? mParams.getAlgorithmRequestInputs() : null);
    }

    public abstract R process(I input);

    public void onSaveResult(R result) {
    }
}
