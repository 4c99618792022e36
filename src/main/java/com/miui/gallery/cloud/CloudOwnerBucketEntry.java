/*
 * Bucket entry for an album owned by the user, filled from a cloud-table cursor by fixed column
 * indexes or from explicit values. The display name is derived from the server id and title
 * through CloudUtils. The path segment maps default groups to a special cloud id. Equality matches
 * only other owner entries and then defers to the base comparison.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;

import com.miui.gallery.util.GalleryDBHelper;

class CloudOwnerBucketEntry extends CloudBucketEntry {
    protected void initByCursor(Cursor cursor) {
        // The base class initialises first, then the fields below are overwritten from
        // owner-specific column indexes that must match the query's column order.
        super.initByCursor(cursor);
        // A null cursor leaves whatever the base initialisation set.
        if (cursor != null) {
            this.id = cursor.getLong(0);
            this.serverId = cursor.getLong(10);
            this.localFlag = cursor.getInt(35);
            this.title = GalleryDBHelper.getCursorString(cursor, 7);
            this.displayName = CloudUtils.getCloudGroupName(this.serverId, this.title);
            // Only a stored 1 marks the album public; 0 or any other value reads as private.
            this.isPublic = cursor.getInt(51) == 1;
            this.publicUrl = GalleryDBHelper.getCursorString(cursor, 52);
            this.dateModified = cursor.getLong(3);
        }
    }

    public boolean equals(Object obj) {
        if (obj instanceof CloudOwnerBucketEntry) {
            return super.equals(obj);
        }
        return false;
    }

    public void reset() {
        super.reset();
    }

    static CloudOwnerBucketEntry create(Cursor cursor) {
        CloudOwnerBucketEntry entry = new CloudOwnerBucketEntry();
        entry.initByCursor(cursor);
        return entry;
    }

    static CloudOwnerBucketEntry create(long id, long serverId, int localFlag, String title) {
        CloudOwnerBucketEntry entry = new CloudOwnerBucketEntry();
        entry.initByData(id, serverId, localFlag, title);
        return entry;
    }

    public String getMediaSetBasePath() {
        return "/com.miui.gallery.cloud.provider/all/owner";
    }

    public long getPathSegment() {
        // Default groups use a special cloud id from CloudMediaSetSet, and all other albums use
        // their local row id.
        return CloudMediaSetSet.isDefaultGroupId(this.serverId) ? CloudMediaSetSet.getDefaultGroupSpecialCloudId(this.serverId) : this.id;
    }
}
