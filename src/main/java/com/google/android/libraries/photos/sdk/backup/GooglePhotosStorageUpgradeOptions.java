package com.google.android.libraries.photos.sdk.backup;

/** Storage upgrade options that client app can specify from their app. */
public abstract class GooglePhotosStorageUpgradeOptions {

  /** Builder to create {@link GooglePhotosStorageUpgradeOptions}. */
  public abstract static class Builder {

    public abstract Builder setAccountName(String account);

    public abstract Builder setEntryPoint(int entryPoint);

    public abstract GooglePhotosStorageUpgradeOptions build();

    /** Create a new builder. */
    public static Builder newInstance() {
      // Each call returns a new zzao builder, so no two callers share a builder.
      return new zzao();
    }
  }

  public abstract String getAccountName();

  public abstract Integer getEntryPoint();

  /**
   * Builds with no setter called, so account name and entry point stay unset; a new instance is
   * built on each call.
   */
  public static GooglePhotosStorageUpgradeOptions getDefaultInstance() {
    return Builder.newInstance().build();
  }
}
