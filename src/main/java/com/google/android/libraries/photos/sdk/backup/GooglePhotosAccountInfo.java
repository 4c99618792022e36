/*
 * Abstract account record exposing name, display name and profile photo URL; each zza call returns
 * a new zzd.
 */
package com.google.android.libraries.photos.sdk.backup;

/** Google Photos account info. */
public abstract class GooglePhotosAccountInfo {

  public abstract String getAccountName();

  public abstract String getDisplayName();

  public abstract String getProfilePhotoUrl();

  public static zzar zza() {
    return new zzd();
  }
}
