/*
 * Collects the account name, display name and profile photo URL through chained setters. build
 * copies the three into final locals that the returned anonymous GooglePhotosAccountInfo closes
 * over. Because build reads the fields at call time, calling a setter after build changes only
 * later builds.
 */
package com.google.android.libraries.photos.sdk.backup;

/**
 * The builder of GooglePhotosAccountInfo that GooglePhotosAccountInfo.zza() hands out; unset values stay unknown (enums), empty (lists) or 0.
 */
final class zzd extends zzar {
    /**
     * All three String fields start as null, not empty, so a getter for a field that was never set
     * returns null.
     */
    private String accountName;
    private String displayName;
    private String profilePhotoUrl;

    @Override
    public zzar setAccountName(String accountName) {
        this.accountName = accountName;
        return this;
    }

    @Override
    public zzar setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    @Override
    public zzar setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
        return this;
    }

    @Override
    public GooglePhotosAccountInfo build() {
        final String accountNameValue = accountName;
        final String displayNameValue = displayName;
        final String profilePhotoUrlValue = profilePhotoUrl;
        return new GooglePhotosAccountInfo() {
            @Override
            public String getAccountName() {
                return accountNameValue;
            }

            @Override
            public String getDisplayName() {
                return displayNameValue;
            }

            @Override
            public String getProfilePhotoUrl() {
                return profilePhotoUrlValue;
            }
        };
    }
}
