/*
 * Represents an album in the signed-in user's own cloud space, backed by a CloudOwnerBucketEntry.
 * Instances are built through newInstance, which creates the bucket entry from the cloud URI and
 * then runs postConstruct. Item queries use sGetWhereClauseAll or sGetWhereClauseToShow, whose ?
 * placeholders are filled positionally by the matching argument builders from the entry's id,
 * serverId and localFlag. Deleting, renaming and share-icon choice all act on the same entry and
 * on rows under the cloud URI.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.data.Path;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.ThreadPool;

import java.util.Locale;

public class CloudMediaSet extends CloudSingleMediaSet {

    private static final Uri BASE_URI = GalleryCloudUtils.CLOUD_URI;
    /**
     * The same object as mBucketEntry, viewed as the owner subtype so serverId-based helpers can
     * use it; it has to be re-cast whenever the entry is replaced.
     */
    private CloudOwnerBucketEntry mOwnerBucketEntry;

    /**
     * postConstruct runs only after the constructor has finished. That is why the constructor is
     * private and this factory is the way in.
     */
    public static CloudMediaSet newInstance(Path path, GalleryApp application, long id) {
        CloudMediaSet cloudMediaSet = new CloudMediaSet(path, application, createBucketEntry(BASE_URI, id));
        cloudMediaSet.postConstruct();
        return cloudMediaSet;
    }

    private CloudMediaSet(Path path, GalleryApp application, CloudBucketEntry cloudBucketEntry) {
        super(path, application, cloudBucketEntry, new CloudMediaSetSqlSentenceGetter());
        this.mOwnerBucketEntry = (CloudOwnerBucketEntry) cloudBucketEntry;
    }

    /**
     * Re-casts after the superclass swaps in the new entry, so mOwnerBucketEntry never points at
     * the old one.
     */
    public void updateBucketSource(CloudBucketEntry bucketEntry) {
        super.updateBucketSource(bucketEntry);
        this.mOwnerBucketEntry = (CloudOwnerBucketEntry) this.mBucketEntry;
    }

    protected Uri getBaseItemUri() {
        return BASE_URI;
    }

    /**
     * An album is invalid when its id is 0 or its display name is empty.
     */
    public boolean isValid() {
        return (this.mBucketEntry.id == 0 || TextUtils.isEmpty(this.mBucketEntry.displayName)) ? false : true;
    }

    /**
     * Appends one more placeholder for the size filter, so it must be paired with
     * sGetWhereArgsToShow, which appends the eighth argument.
     */
    public static String sGetWhereClauseToShow() {
        return sGetWhereClauseAll() + " AND " + "size" + " > ?";
    }

    public static String sGetWhereClauseAll() {
        String serverTypeClause = String.format(Locale.US, "(%s = %d OR %s = %d)", new Object[]{"serverType", Integer.valueOf(1), "serverType", Integer.valueOf(2)});
        String customClause = String.format(Locale.US, "(%s = %d AND %s = \"%s\")", new Object[]{"localFlag", Integer.valueOf(0), "serverStatus", "custom"});
        String localFlagClause = String.format(Locale.US, "(%s = %d OR %s = %d OR %s = %d OR %s = %d)", new Object[]{"localFlag", Integer.valueOf(8), "localFlag", Integer.valueOf(5), "localFlag", Integer.valueOf(6), "localFlag", Integer.valueOf(9)});
        String albumFlagClause = String.format(Locale.US, "(\"%d\" = ? OR \"%d\" = ?)", new Object[]{Integer.valueOf(0), Integer.valueOf(10)});
        // Has seven placeholders, filled in this order: groupId, two album-flag checks,
        // localGroupId, then three album-flag checks. The quoted numbers are compared with the
        // bound album localFlag, so they pick which branch can match. With album localFlag 8, the
        // "0"/"10" test fails and only the second branch applies: items whose localFlag is 8, 5, 6
        // or 9 and whose localGroupId is the album id. With album localFlag 0, both branches can
        // match, and the first also accepts synced "custom" items whose groupId is the serverId.
        return String.format(Locale.US, "( (%s) AND ((%s AND (%s = ? AND %s)) OR (%s AND (%s = ? AND %s))) )", new Object[]{serverTypeClause, customClause, "groupId", albumFlagClause, localFlagClause, "localGroupId", String.format(Locale.US, "(\"%d\" = ? OR \"%d\" = ? OR \"%d\" = ?)", new Object[]{Integer.valueOf(0), Integer.valueOf(8), Integer.valueOf(10)})});
    }

    /**
     * The order must match the placeholders in sGetWhereClauseAll: serverId, localFlag twice, the
     * bucket id, then localFlag three times.
     */
    private static String[] sGetWhereArgsAll(long bucketId, long serverId, int localFlag) {
        return new String[]{String.valueOf(serverId), String.valueOf(localFlag), String.valueOf(localFlag), String.valueOf(bucketId), String.valueOf(localFlag), String.valueOf(localFlag), String.valueOf(localFlag)};
    }

    public static String[] sGetWhereArgsToShow(long bucketId, long serverId, int localFlag) {
        return sGetWhereArgsToShow(sGetWhereArgsAll(bucketId, serverId, localFlag));
    }

    protected String[] getWhereArgsToShow() {
        return sGetWhereArgsToShow(this.mOwnerBucketEntry.id, this.mOwnerBucketEntry.serverId, this.mOwnerBucketEntry.localFlag);
    }

    protected String[] getWhereArgsAll() {
        return sGetWhereArgsAll(this.mOwnerBucketEntry.id, this.mOwnerBucketEntry.serverId, this.mOwnerBucketEntry.localFlag);
    }

    /**
     * Every album gets bit 1; albums that CloudUtils.isSystemAlbum does not recognise get the
     * extra bits.
     */
    public int getSupportedOperations() {
        int operations = 1;
        if (!CloudUtils.isSystemAlbum(this.mOwnerBucketEntry.serverId)) {
            operations |= 2162688;
        }
        return operations;
    }

    /**
     * Sync is cancelled before any row is touched. Each item is then marked through its own
     * delete(), and only after all of them is the album row set to localFlag 2 and its new-flag
     * record removed.
     */
    public void delete(ThreadPool.JobContext jobContext, Activity activity) {
        if (canDelete()) {
            GalleryUtils.assertNotInRenderThread();
            CloudUtils.cancelGallerySync();
            for (MediaItem mediaItem : getMediaItemAll()) {
                // If the job is cancelled partway, the method returns at once. Items already
                // processed stay marked, while the album row and its new-flag record are left as
                // they were.
                if (jobContext == null || !jobContext.isCancelled()) {
                    mediaItem.delete();
                } else {
                    return;
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("localFlag", Integer.valueOf(2));
            GalleryUtils.safeUpdate(getBaseItemUri(), contentValues, "_id = ? ", new String[]{String.valueOf(this.mOwnerBucketEntry.id)});
            CloudUtils.CloudNewFlag.removeDbRecordByAlbumId(getAlbumId());
        }
    }

    public boolean canDelete() {
        return isValid() && this.mOwnerBucketEntry.id > 0;
    }

    public boolean itemsCanMove() {
        return true;
    }

    /**
     * The lookup and the update run while holding a lock on GalleryCloudUtils.CLOUD_URI. The group
     * is found by the current display name, but the update is matched by the bucket id. If no
     * group is found, nothing is written and the result is false. A group whose localFlag is 0
     * also gets localFlag 10 in the same update.
     */
    public boolean rename(Context context, String newName) {
        int rowsAffected = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("fileName", newName);
        DBCloud dbCloud;
        synchronized (GalleryCloudUtils.CLOUD_URI) {
            dbCloud = CloudUtils.getGroupByFileName(context, this.mBucketEntry.displayName);
            if (dbCloud != null) {
                if (dbCloud.getLocalFlag() == 0) {
                    contentValues.put("localFlag", Integer.valueOf(10));
                }
                rowsAffected = GalleryUtils.safeUpdate(getBaseSetUri(), contentValues, "_id = ? ", new String[]{String.valueOf(this.mOwnerBucketEntry.id)});
            }
        }
        // The in-memory name and flag change only when exactly one row was updated, keeping the
        // entry consistent with the table.
        if (1 == rowsAffected) {
            this.mBucketEntry.displayName = newName;
            if (!(dbCloud == null || dbCloud.getLocalFlag() != 0)) {
                this.mBucketEntry.localFlag = 10;
            }
        }
        return 1 == rowsAffected;
    }

    public final CloudAlbumSetSlidingWindow.TitleDisplayItem.PrepareTitleTextStrategy newTitleStrategy() {
        return new CloudAlbumSetSlidingWindow.OwnerTitleStrategy(getPath());
    }

    public final CloudAlbumSetSlidingWindow.SubtitleDisplayItem.PrepareRenderInfoStrategy newSubtitleStrategy() {
        return new CloudAlbumSetSlidingWindow.OwnerSubtitleStrategy(getPath());
    }

    public final boolean handleClick(Activity activity, AlbumShareUIManager.OnCompletionListener<Path, Long> shareCreator) {
        return false;
    }

    /**
     * Default groups show no icon (-1). Otherwise, one of two drawable ids is chosen by whether
     * CloudNewFlagMediator reports a new user for this album's serverId.
     */
    public int getShareIconId() {
        long serverId = this.mOwnerBucketEntry.serverId;
        if (CloudMediaSetSet.isDefaultGroupId(serverId)) {
            return -1;
        }
        if (CloudNewFlagMediator.getInstance().hasNewUser(getAlbumId())) {
            Log.cloudPerf("CloudMediaSet", "show new flag in album:" + getDisplayName());
            return 2130837518;
        }
        return 2130837516;
    }

    public String getAlbumId() {
        return String.valueOf(this.mOwnerBucketEntry.serverId);
    }

    public int getShareUserCount() {
        if (isDefaultCloudGroup()) {
            return 0;
        }
        return CloudUserCache.getOwnerUserCache().getShareUserCountByAlbumId(getAlbumId());
    }

    public String getCreatorId() {
        return GalleryCloudUtils.getAccountName();
    }

    public boolean hasImage() {
        return CloudUtils.hasImageInCloudAlbum(String.valueOf(this.mBucketEntry.id), String.valueOf(this.mBucketEntry.serverId), false);
    }

    protected Uri getSubUbiUri() {
        return GalleryCloudUtils.OWNER_SUB_UBIFOCUS_URI;
    }
}
