package com.google.android.libraries.photos.sdk.backup;

import android.app.PendingIntent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.Bundle;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.Executor;

/** Primary interface to interact with the Google Photos backup service. */
public interface GooglePhotosBackupApiClient {

  /** Impression types that can be logged with {@link #logImpression}. */
  enum ImpressionEnum {
    /**
     * UNSPECIFIED has no impression meaning; MEDIA_PREVIEW is the only concrete type to log.
     */
    UNSPECIFIED,
    MEDIA_PREVIEW,
  }

  /** Preview sizes supported by {@link #getMediaPreview}. */
  enum PreviewSize {
    /**
     * UNSPECIFIED names no size; pass one of the sizes below to getMediaPreview.
     */
    UNSPECIFIED,
    /** Thumbnail preview. */
    THUMBNAIL,
    /** Screen nail preview. */
    SCREEN_NAIL,
    /** High resolution preview. */
    HIGH_RES,
    /** Original media. */
    ORIGINAL,
  }

  /** Retrieves a {@link GooglePhotosBackupStatus} for the signed in account. */
  ListenableFuture<GooglePhotosBackupStatus> getPhotosBackupStatus();

  /** Gets app state for a given client package. */
  ListenableFuture<GooglePhotosAppState> verifyAppState(ClientAppState clientAppState);

  /** Checks whether the backup consent has been given in Photos. */
  ListenableFuture<Boolean> hasUserGrantedConnectionConsentInPhotos();

  /** Returns whether we should launch connection consent activity. */
  ListenableFuture<Boolean> shouldConnectToPhotos();

  /**
   * Sets a {@link GooglePhotosBackupStatusCallback} to monitor changes in the backup status.
   *
   * @param googlePhotosBackupStatusCallback The callback to be invoked whenever the backup status
   *     changes
   * @param backgroundExecutor The executor used to run the callback
   */
  void setGooglePhotosBackupStatusCallback(
      GooglePhotosBackupStatusCallback googlePhotosBackupStatusCallback,
      Executor backgroundExecutor);

  /**
   * Removes the {@link GooglePhotosBackupStatusCallback} that was previously set with {@link
   * #setGooglePhotosBackupStatusCallback}.
   */
  void clearGooglePhotosBackupStatusCallback();

  /**
   * Returns an intent to launch the connection consent activity in Photos.
   *
   * @param activityTitle Optional string: what name should appear as header of this activity.
   */
  ListenableFuture<PendingIntent> getIntentToGrantConnectionConsentInPhotos(String activityTitle);

  /**
   * Returns a {@link PendingIntent} to launch upgrading the signed in account's Google Photos cloud
   * storage.
   *
   * @param googlePhotosStorageUpgradeOptions Upgrade options that can be set.
   */
  ListenableFuture<PendingIntent> getIntentToUpgradeStorageInPhotos(
      GooglePhotosStorageUpgradeOptions googlePhotosStorageUpgradeOptions);

  /** Returns a {@link PendingIntent} to launch the Photos Quota Management Tool. */
  ListenableFuture<PendingIntent> getIntentToOpenQuotaManagementToolInPhotos();

  /** Returns a {@link PendingIntent} that can be launched to open the connection promo in Photos */
  ListenableFuture<PendingIntent> getIntentToOpenConnectionPromoInPhotos();

  /** Returns a {@link PendingIntent} that can be launched to open the backup settings in Photos */
  ListenableFuture<PendingIntent> getIntentToOpenBackupSettingsInPhotos();

  /**
   * Returns a {@link GooglePhotosBackupDeviceFoldersIntentInfo} that can be launched to open the
   * backup settings for specific device folders in Photos.
   */
  ListenableFuture<GooglePhotosBackupDeviceFoldersIntentInfo>
      getIntentToOpenBackupSettingsForDeviceFoldersInPhotos(
          List<GooglePhotosDeviceFolderInfo> folderInfoList, String initialBucketId);

  /** Returns a {@link PendingIntent} that can be launched to open a backup status in Photos */
  ListenableFuture<PendingIntent> getIntentToDisplayBackupStatusInPhotos();

  /**
   * Returns a {@link PendingIntent} that can be launched to open the Google Photos pending backup
   * media view in Photos
   */
  ListenableFuture<PendingIntent> getIntentToOpenPendingBackupMediaViewInPhotos();

  /**
   * Gets the client app's media files metadata.
   *
   * @param clientSyncToken Hold the previous media files sync state.
   */
  ListenableFuture<QueryMediaResult> queryMedia(byte[] clientSyncToken);

  /**
   * Gets the client app's permanently deleted media files metadata.
   *
   * @param clientSyncToken hold the previous media files sync state.
   */
  ListenableFuture<QueryPermanentDeletedMediaResult> queryPermanentDeletedMedia(
      byte[] clientSyncToken);

  /**
   * Downloads the full media file item.
   *
   * @param callback contains callbacks for complete and error cases.
   * @param executor executor to use when invoking callback
   * @param clientMediaId media id in the client sdkdb.
   * @param cloudMediaId opaque id of the media in Google Photos
   * @param dedupKey opaque hash of the media resource
   */
  void downloadFullFile(
      GooglePhotosDownloadFullFileCallback callback,
      Executor executor,
      String clientMediaId,
      String cloudMediaId,
      String dedupKey);

  /**
   * Gets a media preview in the format of an {@link AssetFileDescriptor}.
   *
   * @param cloudMediaId opaque id of the media in Google Photos
   * @param previewSize size of the preview in the {@link AssetFileDescriptor}
   */
  ListenableFuture<AssetFileDescriptor> getMediaPreview(String cloudMediaId, PreviewSize previewSize);

  /**
   * Cancels an ongoing download.
   *
   * @param downloadId the input download id to cancel
   */
  ListenableFuture<Void> cancelDownload(int downloadId);

  /** Result of a moveToTrash call. */
  abstract class MoveToTrashResult {
    /**
     * A Cursor holds resources until it is closed, so whoever reads this result should close it.
     */
    public abstract Cursor result();

    /**
     * Static factory that wraps the given cursor in a new zzl.
     */
    public static MoveToTrashResult zza(Cursor result) {
      return new zzl(result);
    }
  }

  /** Result of a restoreFromTrash call. */
  abstract class RestoreFromTrashResult {
    /**
     * Like the other Cursor results, close it once it has been read.
     */
    public abstract Cursor result();

    /**
     * Static factory that wraps the given cursor in a new zzo.
     */
    public static RestoreFromTrashResult zza(Cursor result) {
      return new zzo(result);
    }
  }

  /**
   * Deletes the passed content from the server.
   *
   * @param mediaIds array of content ids that will be permanently deleted.
   */
  ListenableFuture<Boolean> permanentDelete(List<String> mediaIds);

  /**
   * Deletes the passed content from the server with retry.
   *
   * @param mediaIds array of content ids that will be permanently deleted.
   */
  ListenableFuture<Boolean> permanentDeleteWithRetry(List<String> mediaIds);

  /**
   * Moves the passed content to the user's trash.
   *
   * @param mediaIds array of content ids that will be moved to trash.
   */
  ListenableFuture<MoveToTrashResult> moveToTrash(List<String> mediaIds);

  /**
   * Restores the passed content ids from the user's trash.
   *
   * @param mediaIds array of content ids that will be restored from trash.
   */
  ListenableFuture<RestoreFromTrashResult> restoreFromTrash(List<String> mediaIds);

  /** Result of a favorite call. */
  abstract class FavoriteResult {
    /**
     * A Cursor result, so close it after reading.
     */
    public abstract Cursor result();

    /**
     * Static factory that wraps the given cursor in a new zzk.
     */
    public static FavoriteResult zza(Cursor result) {
      return new zzk(result);
    }
  }

  /**
   * Marks the passed content as favorite.
   *
   * @param mediaIds array of content ids to mark as favorite.
   */
  ListenableFuture<FavoriteResult> favorite(List<String> mediaIds);

  /** Result of a unfavorite call. */
  abstract class UnfavoriteResult {
    /**
     * A Cursor result, so close it after reading.
     */
    public abstract Cursor result();

    /**
     * Static factory that wraps the given cursor in a new zzp.
     */
    public static UnfavoriteResult zza(Cursor result) {
      return new zzp(result);
    }
  }

  /**
   * Marks the passed content as unfavorite.
   *
   * @param mediaIds array of content ids to unmark from favorite.
   */
  ListenableFuture<UnfavoriteResult> unfavorite(List<String> mediaIds);

  /** Returns a {@link PendingIntent} for a dialog confirming permanent deletion of the media. */
  ListenableFuture<PendingIntent> getPermanentDeleteConfirmationDialog(
      List<String> mediaIds, Bundle metadata);

  /** Logs an impression of the given type. */
  void logImpression(ImpressionEnum impressionEnum);

  /** Result of a query media request. */
  abstract class QueryMediaResult {
    /** The queried media. */
    public abstract Cursor result();

    /** An opaque blob that serves the next page token. */
    public abstract byte[] syncToken();

    /**
     * The returned syncToken is what the next queryMedia call takes as clientSyncToken, so keep it
     * between pages.
     */
    public static QueryMediaResult zza(Cursor result, byte[] syncToken) {
      return new zzm(result, syncToken);
    }
  }

  /** Result of a query permanently deleted media request. */
  abstract class QueryPermanentDeletedMediaResult {
    /** Ids of the permanently deleted media. */
    public abstract ImmutableList<String> result();

    /** An opaque blob that serves the next page token. */
    public abstract byte[] syncToken();

    /**
     * Pairs the deleted ids with the token for the next queryPermanentDeletedMedia call, in a new
     * zzn.
     */
    public static QueryPermanentDeletedMediaResult zza(
        ImmutableList<String> result, byte[] syncToken) {
      return new zzn(result, syncToken);
    }
  }

  /** Result of a download file request. */
  abstract class DownloadFullFileResult {
    /** Path to the file that was downloaded. */
    public abstract String filePath();

    /** Name of the file that was downloaded. */
    public abstract String fileName();

    /** Client app's media id. */
    public abstract String mediaId();

    /**
     * This value is delivered to GooglePhotosDownloadFullFileCallback.onComplete. The three
     * arguments are all strings in the order path, name, media id, so swapping two still compiles.
     */
    public static DownloadFullFileResult zza(
        String filePath, String fileName, String mediaId) {
      return new zzj(filePath, fileName, mediaId);
    }
  }

  /** Returns the trash content retention policy in days. */
  ListenableFuture<Integer> getTrashRetentionPolicyDays();
}
