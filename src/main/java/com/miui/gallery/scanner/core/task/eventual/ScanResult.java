package com.miui.gallery.scanner.core.task.eventual;

/**
 * What scanning one file gave: success with the media row's id, skipped (not media, or already up to
 * date) or failed, with a ScanContracts.ScanResultReason.
 */
public class ScanResult {
    public enum Result {
        SUCCESS, SKIPPED, FAILED
    }

    private final Result mResult;
    private final int mReason;
    private final long mMediaId;

    private ScanResult(Builder builder) {
        mResult = builder.mResult;
        mReason = builder.mReason;
        mMediaId = builder.mMediaId;
    }

    public Result getResult() {
        return mResult;
    }

    public int getReason() {
        return mReason;
    }

    public int getReasonCode() {
        return mReason;
    }

    /** The _id of the media row, -1 when there is none. */
    public long getMediaId() {
        return mMediaId;
    }

    public static Builder success(int reason) {
        return new Builder(Result.SUCCESS, reason);
    }

    public static Builder skipped(int reason) {
        return new Builder(Result.SKIPPED, reason);
    }

    public static Builder failed(int reason) {
        return new Builder(Result.FAILED, reason);
    }

    @Override
    public String toString() {
        return "ScanResult{" + mResult + ", reason=" + mReason + ", mediaId=" + mMediaId + '}';
    }

    public static class Builder {
        private final Result mResult;
        private final int mReason;
        private long mMediaId = -1;

        Builder(Result result, int reason) {
            mResult = result;
            mReason = reason;
        }

        public Builder mediaId(long mediaId) {
            mMediaId = mediaId;
            return this;
        }

        public ScanResult build() {
            return new ScanResult(this);
        }
    }
}
