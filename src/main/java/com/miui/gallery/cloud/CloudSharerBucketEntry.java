/*
 * Builds a shared-album bucket entry from one database cursor row, adding sharing fields (short
 * and long share URLs, album id, status, creator) to the base cloud bucket data. create() makes an
 * entry and fills it through initByCursor. equals and reset extend the base versions with those
 * sharing fields. Media set paths combine a fixed sharer base path with the row id.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.util.GalleryDBHelper;

class CloudSharerBucketEntry extends CloudBucketEntry {
    public String albumId;
    public String albumStatus;
    public String creatorId;
    public String shareUrl;
    public String shareUrlLong;

    CloudSharerBucketEntry() {
    }

    /**
     * Columns are read by fixed index, so the cursor's projection must place each column at these
     * positions. A null cursor skips every read here.
     */
    protected void initByCursor(Cursor cursor) {
        super.initByCursor(cursor);
        if (cursor != null) {
            this.id = cursor.getLong(0);
            this.serverId = cursor.getLong(6);
            this.localFlag = cursor.getInt(10);
            this.title = GalleryDBHelper.getCursorString(cursor, 4);
            // Derived from serverId and title, so both must be read before this line.
            this.displayName = CloudUtils.getCloudGroupName(this.serverId, this.title);
            this.shareUrl = GalleryDBHelper.getCursorString(cursor, 15);
            this.albumId = GalleryDBHelper.getCursorString(cursor, 13);
            this.shareUrlLong = GalleryDBHelper.getCursorString(cursor, 20);
            this.albumStatus = GalleryDBHelper.getCursorString(cursor, 16);
            this.creatorId = GalleryDBHelper.getCursorString(cursor, 14);
            // Only the stored value 1 means public; 0 or any other number gives false.
            this.isPublic = cursor.getInt(22) == 1;
            this.publicUrl = GalleryDBHelper.getCursorString(cursor, 23);
            this.dateModified = cursor.getLong(2);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CloudSharerBucketEntry) || !super.equals(obj)) {
            return false;
        }
        CloudSharerBucketEntry entry = (CloudSharerBucketEntry) obj;
        // TextUtils.equals treats null and "" as different, so a reset entry never equals one
        // whose fields are null.
        if (TextUtils.equals(this.shareUrl, entry.shareUrl) && TextUtils.equals(this.shareUrlLong, entry.shareUrlLong) && TextUtils.equals(this.albumStatus, entry.albumStatus) && TextUtils.equals(this.albumId, entry.albumId) && TextUtils.equals(this.creatorId, entry.creatorId)) {
            return true;
        }
        return false;
    }

    public void reset() {
        super.reset();
        this.shareUrl = "";
        this.albumId = "";
        this.shareUrlLong = "";
        this.albumStatus = "";
        this.creatorId = "";
    }

    static CloudSharerBucketEntry create(Cursor cursor) {
        CloudSharerBucketEntry entry = new CloudSharerBucketEntry();
        entry.initByCursor(cursor);
        return entry;
    }

    public String getMediaSetBasePath() {
        return "/com.miui.gallery.cloud.provider/all/sharer";
    }

    /**
     * Uses the local row id, not serverId, as the path segment.
     */
    public long getPathSegment() {
        return this.id;
    }
}
