package android.provider;

/**
 * Stand-in for android.provider.CloudMediaProviderContract.Capabilities of a later SDK than this build's (35),
 * which a nested class can't add to the framework's contract: what a cloud media provider tells the system photo
 * picker that it offers (search, media categories, albums shown as a category, the sticky category).
 */
public final class CloudMediaProviderCapabilities {
    private final boolean mSearchEnabled;
    private final boolean mMediaCategoriesEnabled;
    private final boolean mAlbumsAsCategoryEnabled;
    private final boolean mStickyCategoryEnabled;

    private CloudMediaProviderCapabilities(Builder builder) {
        mSearchEnabled = builder.mSearchEnabled;
        mMediaCategoriesEnabled = builder.mMediaCategoriesEnabled;
        mAlbumsAsCategoryEnabled = builder.mAlbumsAsCategoryEnabled;
        mStickyCategoryEnabled = builder.mStickyCategoryEnabled;
    }

    @Override
    public String toString() {
        return "Capabilities{search=" + mSearchEnabled + ", mediaCategories=" + mMediaCategoriesEnabled
                + ", albumsAsCategory=" + mAlbumsAsCategoryEnabled + ", stickyCategory=" + mStickyCategoryEnabled + "}";
    }

    public static final class Builder {
        private boolean mSearchEnabled;
        private boolean mMediaCategoriesEnabled;
        private boolean mAlbumsAsCategoryEnabled;
        private boolean mStickyCategoryEnabled;

        public Builder setSearchEnabled(boolean enabled) {
            mSearchEnabled = enabled;
            return this;
        }

        public Builder setMediaCategoriesEnabled(boolean enabled) {
            mMediaCategoriesEnabled = enabled;
            return this;
        }

        public Builder setAlbumsAsCategoryEnabled(boolean enabled) {
            mAlbumsAsCategoryEnabled = enabled;
            return this;
        }

        public Builder setStickyCategoryEnabled(boolean enabled) {
            mStickyCategoryEnabled = enabled;
            return this;
        }

        public CloudMediaProviderCapabilities build() {
            return new CloudMediaProviderCapabilities(this);
        }
    }
}
