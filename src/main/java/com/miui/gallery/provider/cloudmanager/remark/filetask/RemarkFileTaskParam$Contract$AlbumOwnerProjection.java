/*
 * Column names for querying an album's local path, name and attributes.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

public interface RemarkFileTaskParam$Contract$AlbumOwnerProjection {
    String[] PROJECTION = new String[] { "localPath", "name", "attributes" };
}
