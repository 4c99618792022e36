/*
 * Single-column projection that asks only for an album id.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

public interface RemarkFileTaskParam$Contract$AlbumShareProjection {
    String[] PROJECTION = new String[] { "albumId" };
}
