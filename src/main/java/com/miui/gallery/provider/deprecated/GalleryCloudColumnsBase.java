package com.miui.gallery.provider.deprecated;

/**
 * The common base of the old column classes of the cloud and share tables (GalleryCloudColumns,
 * ShareImageColumns and the sub-ubifocus image columns); the subclasses add their own names and their
 * cursor positions from 45 on. No caller reads a member of the base itself.
 */
public class GalleryCloudColumnsBase {
}
