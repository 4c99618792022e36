package com.miui.gallery.assistant.manager.result;

/**
 * What an algorithm request gave: a result code (0 is success) and, in the subclasses, the data.
 */
public class AlgorithmResult {
    public static final int CODE_SUCCESS = 0;

    private final int mResultCode;

    public AlgorithmResult(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public boolean isSuccess() {
        return mResultCode == CODE_SUCCESS;
    }
}
