/*
 * Holds one cloud bucket's ids and metadata, which initByData fills from raw values and reset sets
 * to an empty state. Entries are equal when their ids, flag and public state match and their text
 * fields match ignoring case; they hash on serverId alone and sort by newest dateModified first.
 * Subclasses supply the path base and segment.
 */
package com.miui.gallery.cloud;

import android.database.Cursor;

abstract class CloudBucketEntry implements Comparable<CloudBucketEntry> {
    public long id;

    public long serverId;
    public int localFlag;
    public String title;
    public long dateModified;
    public String displayName;
    public boolean isPublic;
    public String publicUrl;

    public void reset() {
        // The reset state is id 0, serverId and localFlag -1, and an empty title; displayName is
        // recomputed from these values.
        initByData(0, -1, -1, "");
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit serverId into 32 bits; equal entries always share a serverId, so their
        // hashes agree.
        return (int) (serverId ^ (serverId >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = false;
        if (object instanceof CloudBucketEntry) {
            CloudBucketEntry b = (CloudBucketEntry) object;
            ret = serverId == b.serverId && id == b.id
                    && localFlag == b.localFlag && title.equalsIgnoreCase(b.title)
                    && displayName.equalsIgnoreCase(b.displayName)
                    && isPublic == b.isPublic
                    && publicUrl.equalsIgnoreCase(b.publicUrl);

        }
        return ret;
    }

    @Override
    public int compareTo(CloudBucketEntry another) {
        int val = Long.compare(this.dateModified, another.dateModified);
        // Negating reverses the order, so an entry with dateModified 200 sorts before one with
        // 100.
        return (val * (-1));
    }

    protected void initByCursor(Cursor cursor) {
        if (cursor == null) {
            reset();
        }
    }

    protected void initByData(long pId, long pServerId, int pLocalFlag, String pTitle) {
        this.id = pId;
        this.serverId = pServerId;
        this.localFlag = pLocalFlag;
        this.title = pTitle;
        this.displayName = CloudUtils.getCloudGroupName(this.serverId, this.title);
        this.isPublic = false;
        this.publicUrl = "";
    }

    public abstract String getMediaSetBasePath();

    public abstract long getPathSegment();
}
