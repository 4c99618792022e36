/*
 * Media set for one share album, read through the share album and share image URIs. It keeps a
 * typed view of its bucket entry to reach share fields such as URLs, album id, status and creator.
 * Its selection matches both synced rows and rows still pending upload. Deleting it leaves the
 * share, and clicks are routed through AlbumShareUIManager.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.net.Uri;

import com.miui.gallery.R;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.ThreadPool;

import java.util.Locale;

public class CloudSharerMediaSet extends CloudSingleMediaSet {
    private static final Uri BASE_SET_URI = GalleryCloudUtils.SHARE_ALBUM_URI;
    private static final Uri BASE_ITEM_URI = GalleryCloudUtils.SHARE_IMAGE_URI;
    /**
     * The same object as mBucketEntry, cast for share fields; updateBucketSource refreshes it so
     * the two never diverge.
     */
    private CloudSharerBucketEntry mSharerBucketEntry;
    /**
     * Builds the bucket entry from the share album URI and runs postConstruct after construction,
     * as the other factories do.
     */
    public static CloudSharerMediaSet newInstance(Path path, GalleryApp applicaton, long bucketId) {
        CloudSharerMediaSet mediaSet = new CloudSharerMediaSet(path, applicaton,
                createBucketEntry(GalleryCloudUtils.SHARE_ALBUM_URI, bucketId));
        mediaSet.postConstruct();
        return mediaSet;
    }
    private CloudSharerMediaSet(Path path, GalleryApp application, CloudBucketEntry bucketEntry) {
        super(path, application, bucketEntry, new CloudSharerMediaSetSqlSentenceGetter());
        mSharerBucketEntry = (CloudSharerBucketEntry) bucketEntry;
    }
    @Override
    public void updateBucketSource(CloudBucketEntry bucketEntry) {
        super.updateBucketSource(bucketEntry);
        // Re-casts after super replaces mBucketEntry; an entry of another type would throw
        // ClassCastException.
        mSharerBucketEntry = (CloudSharerBucketEntry) mBucketEntry;
    }
    @Override
    protected Uri getBaseItemUri() {
        return BASE_ITEM_URI;
    }
    @Override
    protected Uri getBaseSetUri() {
        return BASE_SET_URI;
    }
    @Override
    public boolean isValid() {
        // No entry, or an entry with id 0, marks the set invalid.
        if (mBucketEntry == null || mBucketEntry.id == 0L) {
            return false;
        }
        return true;
    }
    public String getShareUrl() {
        return mSharerBucketEntry.shareUrl;
    }
    public String getShareUrlLong() {
        return mSharerBucketEntry.shareUrlLong;
    }
    public String getShareAlbumId() {
        return mSharerBucketEntry.albumId;
    }
    public String getAlbumStatus() {
        return mSharerBucketEntry.albumStatus;
    }
    public boolean isNormalStatus() {
        return "normal".equals(mSharerBucketEntry.albumStatus);
    }
    @Override
    public String getCreatorId() {
        return mSharerBucketEntry.creatorId;
    }
    /**
     * Synced rows need localFlag 0, serverStatus "custom" and a matching albumId. Unsynced rows
     * need localFlag 8, 6, 9 or 5 and a matching localGroupId. The two placeholders are filled in
     * that order, albumId then localGroupId, matching getWhereArgsAll.
     */
    public static String sGetWhereClauseAll() {
        String selctionSynced = String.format(Locale.US, "(%s = %d AND %s = \"%s\" AND %s = ?)",
                "localFlag", 0, "serverStatus", "custom",
                "albumId");
        String selectionNotSynced = String.format(Locale.US, "( (%s = %d OR %s = %d OR %s = %d OR %s = %d) AND (%s = ?))",
                "localFlag", 8, "localFlag", 6,
                "localFlag", 9, "localFlag", 5,
                "localGroupId");
        return String.format("( (%s) OR (%s) )", selctionSynced, selectionNotSynced);
    }
    public static String sGetWhereClauseToShow() {
        // Adds a third placeholder for size; getWhereArgsToShow supplies it by passing the two
        // base arguments through sGetWhereArgsToShow.
        return sGetWhereClauseAll() + " AND size > ?";
    }
    @Override
    protected String[] getWhereArgsToShow() {
        return sGetWhereArgsToShow(getWhereArgsAll());
    }
    @Override
    protected String[] getWhereArgsAll() {
        // The order must follow the placeholders. For example, albumId "A1" and bucket id 12 give
        // ["A1", "12"], so synced rows match on "A1" and pending rows on local group "12".
        return new String[] {
                String.valueOf(mSharerBucketEntry.albumId),
                String.valueOf(mSharerBucketEntry.id)};
    }
    @Override
    public int getSupportedOperations() {
        // Reports no supported operations, yet canDelete below still returns true.
        return 0;
    }
    @Override
    public boolean canDelete() {
        return true;
    }
    @Override
    public void delete(ThreadPool.JobContext jc, Activity activity) {
        // Deletion leaves the share, passing the share album id and the bucket id; the job context
        // and activity are not used.
        AlbumShareOperations.exitAlbumShare(getShareAlbumId(), String.valueOf(getBucketId()));
    }
    @Override
    public final CloudAlbumSetSlidingWindow.TitleDisplayItem.PrepareTitleTextStrategy newTitleStrategy() {
        return new CloudAlbumSetSlidingWindow.SharerTitleStrategy(getPath());
    }
    @Override
    public final CloudAlbumSetSlidingWindow.SubtitleDisplayItem.PrepareRenderInfoStrategy newSubtitleStrategy() {
        return new CloudAlbumSetSlidingWindow.SharerSubtitleStrategy(getPath());
    }
    @Override
    public final boolean handleClick(final Activity activity, AlbumShareUIManager.OnCompletionListener<Path, Long> acceptListener) {
        AlbumShareUIManager.ClickResult result = AlbumShareUIManager.handleItemClick(activity, getPath(), acceptListener);
        boolean shouldInterceptClick;
        // Only START_SHARE_ALBUM lets the click through; every other result is treated as handled.
        switch (result) {
            case START_SHARE_ALBUM:
                shouldInterceptClick = false;
                break;
            default:
                shouldInterceptClick = true;
        }
        return shouldInterceptClick;
    }

    /**
     * Synchronized on this set; the state is derived from the album status, the given UI state and
     * the long share URL.
     */
    public synchronized int getAlbumShareState(String uiState) {
        return AlbumShareState.getState(getAlbumStatus(), uiState, getShareUrlLong());
    }

    public void fakeChange() {
        // With no notifier registered, the call does nothing.
        if (mNotifier != null){
            mNotifier.fakeChange();
        }
    }

    public static Path buildPathById(long bucketId) {
        return Path.fromString("/com.miui.gallery.cloud.provider/all/sharer/" + bucketId);
    }
    @Override
    public int getShareIconId() {
        return R.drawable.transparent_icon;
    }
    @Override
    public String getAlbumId() {
        return mSharerBucketEntry.albumId;
    }

    @Override
    public boolean hasImage() {
        // Looks up images by both the local bucket id and the server id.
        return CloudUtils.hasImageInCloudAlbum(String.valueOf(mBucketEntry.id), String
                .valueOf(mBucketEntry.serverId), true);
    }

    @Override
    protected Uri getSubUbiUri() {
        return GalleryCloudUtils.SHARE_SUB_UBIFOCUS_URI;
    }
}
