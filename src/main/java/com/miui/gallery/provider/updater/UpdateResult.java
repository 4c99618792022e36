package com.miui.gallery.provider.updater;

/**
 * What one schema step did: whether it succeeded and which tables it rebuilt, so that later steps of the
 * same upgrade skip the column additions that a rebuilt table already has.
 */
public class UpdateResult {
    private final boolean mSuccess;
    private final boolean mRecreateTableCloud;
    private final boolean mRecreateTableCloudSettings;
    private final boolean mRecreateTableFavorite;

    private UpdateResult(Builder builder) {
        mSuccess = builder.mSuccess;
        mRecreateTableCloud = builder.mRecreateTableCloud;
        mRecreateTableCloudSettings = builder.mRecreateTableCloudSettings;
        mRecreateTableFavorite = builder.mRecreateTableFavorite;
    }

    /** The result that an upgrade starts from: nothing rebuilt yet. */
    public static UpdateResult defaultResult() {
        return new Builder().build();
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isRecreateTableCloud() {
        return mRecreateTableCloud;
    }

    public boolean isRecreateTableCloudSettings() {
        return mRecreateTableCloudSettings;
    }

    public boolean isRecreateTableFavorite() {
        return mRecreateTableFavorite;
    }

    /** The flags of this result and a later step's result together. */
    public UpdateResult merge(UpdateResult next) {
        Builder builder = new Builder().success(next.mSuccess);
        builder.mRecreateTableCloud = mRecreateTableCloud || next.mRecreateTableCloud;
        builder.mRecreateTableCloudSettings = mRecreateTableCloudSettings || next.mRecreateTableCloudSettings;
        builder.mRecreateTableFavorite = mRecreateTableFavorite || next.mRecreateTableFavorite;
        return builder.build();
    }

    public static class Builder {
        private boolean mSuccess = true;
        private boolean mRecreateTableCloud;
        private boolean mRecreateTableCloudSettings;
        private boolean mRecreateTableFavorite;

        public Builder success(boolean success) {
            mSuccess = success;
            return this;
        }

        public Builder recreateTableCloud() {
            mRecreateTableCloud = true;
            return this;
        }

        public Builder recreateTableCloudSettings() {
            mRecreateTableCloudSettings = true;
            return this;
        }

        public Builder recreateTableFavorite() {
            mRecreateTableFavorite = true;
            return this;
        }

        public UpdateResult build() {
            return new UpdateResult(this);
        }
    }
}
