package com.google.android.libraries.photos.sdk.backup;

/** The calling app's state that Photos checks its backup API against: the app's media store version. */
public abstract class ClientAppState {
    public abstract String getClientMediaStoreVersion();

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String clientMediaStoreVersion;

        public Builder setClientMediaStoreVersion(String clientMediaStoreVersion) {
            this.clientMediaStoreVersion = clientMediaStoreVersion;
            return this;
        }

        /** Throws IllegalStateException when the media store version is not set. */
        public ClientAppState build() {
            if (clientMediaStoreVersion == null) {
                throw new IllegalStateException("Missing required property: clientMediaStoreVersion");
            }
            final String version = clientMediaStoreVersion;
            return new ClientAppState() {
                @Override
                public String getClientMediaStoreVersion() {
                    return version;
                }
            };
        }
    }
}
