package com.miui.gallery.sdk.download;

/** How a download may run: whether it waits for a Wi-Fi (unmetered) network. */
public class DownloadOptions {
    private final boolean mRequireWLAN;

    private DownloadOptions(Builder builder) {
        mRequireWLAN = builder.mRequireWLAN;
    }

    public boolean isRequireWLAN() {
        return mRequireWLAN;
    }

    public static class Builder {
        private boolean mRequireWLAN;

        public Builder setRequireWLAN(boolean requireWLAN) {
            mRequireWLAN = requireWLAN;
            return this;
        }

        public DownloadOptions build() {
            return new DownloadOptions(this);
        }
    }
}
