/*
 * Forms the base of a single cloud album set, holding a CloudBucketEntry that supplies the album's
 * id, server id, name and public-sharing fields. updateBucketSource swaps the entry in, rebuilds
 * the item and sub-ubi change notifiers and bumps the data version. isUriDirty reports a change
 * when either notifier is dirty. internalReloadSource re-reads the entry for origins 1 and 2 and
 * swaps it only if it differs. The static createBucketEntry resolves an entry by local id: it
 * builds system albums directly, then tries the cached "all" set, and only after that queries the
 * content provider.
 */
package com.miui.gallery.cloud;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.StorageExplorer.StorageUtils;
import com.miui.gallery.app.GalleryApp;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.common.Log;
import com.miui.gallery.data.ChangeNotifier;
import com.miui.gallery.data.Path;
import com.miui.gallery.data.SqlSentenceGetter;
import com.miui.gallery.util.PerfLog;

public abstract class CloudSingleMediaSet extends CloudMediaSetBase {
    public static final String[] PROJECTION_BUCKET = CloudUtils.PROJECTION_ALL;
    /**
     * Created per album path; events are written only while the entry reports itself valid.
     */
    private final PerfLog.ILogEntry mPerfLogEntry;
    protected CloudBucketEntry mBucketEntry;
    protected ChangeNotifier mSubUriNotifier;

    public long getBucketId() {
        return mBucketEntry.id;
    }

    public CloudSingleMediaSet(Path path, GalleryApp app, CloudBucketEntry bucketEntry, SqlSentenceGetter elementsSqlGetter) {
        super(path, app, elementsSqlGetter);
        this.mPerfLogEntry = PerfLog.createLogEntry("CloudSingMediaSet", path.toString());
        // The initial entry goes through the same path as later updates, so the notifiers and the
        // version are set up once construction finishes.
        updateBucketSource(bucketEntry);
    }

    protected void internalReloadSource(int origin) {
        if (this.mPerfLogEntry.isValid()) {
            PerfLog.ILogEntry iLogEntry = this.mPerfLogEntry;
            String type = "verbose";
            StringBuilder sb = new StringBuilder();
            sb.append("internalReloadSource(): update bucket source for album ");
            sb.append(this.mBucketEntry.serverId);
            iLogEntry.event(type, sb.toString());
        }

        // Only origins 1 and 2 trigger a re-read; any other origin is just logged. A null result
        // or an equal entry leaves the entry, the notifiers and the version untouched.
        switch (origin) {
            case 1:
            case 2:
                CloudBucketEntry entry = createBucketEntry(getBaseSetUri(), this.mBucketEntry.id);
                if (entry != null && !entry.equals(this.mBucketEntry)) {
                    updateBucketSource(entry);
                    break;
                }
        }
    }

    public void updateBucketSource(CloudBucketEntry bucketEntry) {
        if (this.mPerfLogEntry.isValid()) {
            this.mPerfLogEntry.event("verbose", String.format("updateBucketSource. serverId: %s; id: %s; title: %s; localFlag: %s ", new Object[]{bucketEntry == null ? "null" : String.valueOf(bucketEntry.serverId), bucketEntry == null ? "null" : String.valueOf(bucketEntry.id), bucketEntry == null ? "null" : String.valueOf(bucketEntry.title), bucketEntry == null ? "null" : String.valueOf(bucketEntry.localFlag)}));
        }
        // A null entry resets the current entry in place and keeps the existing notifiers; both
        // branches bump the data version.
        if (bucketEntry == null) {
            this.mBucketEntry.reset();
        } else {
            this.mBucketEntry = bucketEntry;
            // Notifiers are rebuilt for every new entry and are bound to whatever getBaseItemUri
            // and getSubUbiUri return at this point.
            this.mNotifier = new ChangeNotifier(this, getBaseItemUri(), this.mApplication);
            this.mSubUriNotifier = new ChangeNotifier(this, getSubUbiUri(), this.mApplication);
        }
        updateDataVersion();
    }

    protected abstract Uri getSubUbiUri();

    protected boolean isUriDirty() {
        // A missing sub-ubi notifier counts as clean, so only the base notifier can make the set
        // dirty.
        boolean subDirty = this.mSubUriNotifier != null && this.mSubUriNotifier.isDirty();
        return super.isUriDirty() || subDirty;
    }

    /**
     * The cursor may be null, as it is when the provider query finds no row; the chosen factory
     * receives that null.
     */
    public static CloudBucketEntry createBucketEntry(boolean isOwner, Cursor cursor) {
        return isOwner ? CloudOwnerBucketEntry.create(cursor) : CloudSharerBucketEntry.create(cursor);
    }

    protected static CloudBucketEntry createBucketEntry(Uri setUri, long bucketId) {
        boolean isOwner;
        CloudBucketEntry result;
        // System albums use the negated local id as their server id
        long serverId = -1L * bucketId;
        // For example, bucket id 5 gives server id -5. When that counts as a system album, an
        // owner entry is built from the default group title, with no cache lookup and no query.
        if (CloudUtils.isSystemAlbum(serverId)) {
            return CloudOwnerBucketEntry.create(bucketId, serverId, 0, CloudUtils.getDefaultCloudGroupTitle(serverId));
        } else if (CloudUtils.isOwnerMediaSetUri(setUri)) {
            isOwner = true;
        } else if (!CloudUtils.isSharerMediaSetUri(setUri)) {
            return null;
        } else {
            isOwner = false;
        }
        result = null;
        GalleryApp galleryApp = GalleryAppImpl.sGetGalleryContext();
        // Without an app context or a loaded "all" set, the cache is skipped and the provider
        // query below runs.
        if (galleryApp != null) {
            CloudMediaSetSet setSet = (CloudMediaSetSet) galleryApp.getDataManager().getMediaSet("/com.miui.gallery.cloud.provider/all");
            if (setSet != null) {
                result = isOwner ? setSet.findOwnerBucketEntry(bucketId) : setSet.findSharerBucketEntry(bucketId);
            }
        }
        if (result == null) {
            String selections = null;
            String[] selectionArgs = null;
            // Owner lookups also require serverType 0; sharer lookups match on _id alone.
            if (isOwner) {
                selections = String.format("(%s = ? AND %s = ?)", new Object[]{"_id", "serverType"});
                selectionArgs = new String[]{String.valueOf(bucketId), String.valueOf(0)};
            } else {
                selections = String.format("(%s = ?)", new Object[]{"_id"});
                selectionArgs = new String[]{String.valueOf(bucketId)};
            }
            Cursor cursor = null;
            try {
                // The limit=1 query parameter asks for a single row, and only the first row is
                // read.
                cursor = GalleryAppImpl.sGetAndroidContext().getContentResolver().query(setUri.buildUpon().appendQueryParameter("limit", "1").build(), PROJECTION_BUCKET, selections, selectionArgs, null);
                if (cursor != null && cursor.moveToNext()) {
                    result = createBucketEntry(isOwner, cursor);
                } else {
                    // Even when no row is found an entry is still created from a null cursor, so
                    // this path always returns an entry.
                    result = createBucketEntry(isOwner, null);
                }
            } finally {
                // The cursor is closed in finally, so it is released even if building the entry
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public String getDisplayName() {
        return this.mBucketEntry.displayName;
    }

    public String getSortName() {
        return this.mBucketEntry.displayName;
    }

    protected String getFilePath() {
        // Logs and falls back to the micro thumbnail path, so any caller still receives a usable
        // path.
        Log.d("CloudSingMediaSet", "CloudSingleMediaSet.getFilePath(): this method should not be used, just return a file path in case getAlbumKey() may use");
        return getMicroThumbnailPath();
    }

    public String getMicroThumbnailPath() {
        return StorageUtils.getMainSDCardCloudMicroThumbnailFilePath();
    }

    public long getServerId() {
        return this.mBucketEntry.serverId;
    }

    public boolean isPublic() {
        return this.mBucketEntry.isPublic;
    }

    public String getPublicUrl() {
        return this.mBucketEntry.publicUrl;
    }

    public static boolean isDefaultCloudGroup(String bucketId) {
        Long id = null;
        // Empty input returns false. A value such as "abc" fails to parse, the exception is
        // swallowed and false is returned. "12" is passed to isSystemAlbum as 12.
        if (TextUtils.isEmpty(bucketId)) {
            return false;
        }
        try {
            id = Long.valueOf(Long.parseLong(bucketId));
        } catch (NumberFormatException e) {
        }
        if (id != null) {
            return CloudUtils.isSystemAlbum(id.longValue());
        }
        return false;
    }

    public boolean isDefaultCloudGroup() {
        return CloudUtils.isSystemAlbum(getServerId());
    }

    public abstract boolean handleClick(Activity activity, AlbumShareUIManager.OnCompletionListener<Path, Long> onCompletionListener);

    public abstract int getShareIconId();

    public abstract CloudAlbumSetSlidingWindow.SubtitleDisplayItem.PrepareRenderInfoStrategy newSubtitleStrategy();

    public abstract CloudAlbumSetSlidingWindow.TitleDisplayItem.PrepareTitleTextStrategy newTitleStrategy();

    public abstract String getAlbumId();

    public abstract String getCreatorId();
}
