package com.google.android.libraries.photos.sdk.backup.common;

/** The states of a backed-up item's metadata, as the backup API reports them in its media rows. */
public final class GooglePhotosMetadataStates {

  private GooglePhotosMetadataStates() {}

  /** An item's cloud trash state (the {@code cloud_trash_status} column). */
  public enum CloudTrashStatus {
    NOT_TRASHED(0),
    TRASHED(1),
    PERMANENTLY_DELETED(2);

    private final int value;

    CloudTrashStatus(int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }
  }
}
