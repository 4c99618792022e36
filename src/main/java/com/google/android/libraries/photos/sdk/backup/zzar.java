package com.google.android.libraries.photos.sdk.backup;

/**
 * Builder of a GooglePhotosAccountInfo (the backup client fills it from the backup service's answer).
 */
public abstract class zzar {
    public abstract zzar setAccountName(String accountName);

    public abstract zzar setDisplayName(String displayName);

    public abstract zzar setProfilePhotoUrl(String profilePhotoUrl);

    public abstract GooglePhotosAccountInfo build();
}
