package com.google.android.libraries.photos.sdk.backup;

/** Contains Google Photos Media Remaining to Backup file counts. */
public abstract class GooglePhotosMediaRemainingToBackUp {

  /** Count of images remaining to back up */
  public abstract long getImagesRemaining();

  /** Count of videos remaining to back up */
  public abstract long getVideosRemaining();

  /**
   * Returns a new zzal, typed as zzax. The total left is images plus videos, for example 40 + 2 =
   * 42.
   */
  public static zzax zza() {
    return new zzal();
  }
}
