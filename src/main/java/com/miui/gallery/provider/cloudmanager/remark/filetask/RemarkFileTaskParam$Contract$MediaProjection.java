/*
 * Lists 21 media columns in exactly the index order RemarkFileTaskParam.fromCursor reads, 0
 * through 20, so reordering either side breaks the field mapping.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

public interface RemarkFileTaskParam$Contract$MediaProjection {
    String[] PROJECTION = new String[] { "_id", "localImageId", "localGroupId", "serverId", "serverStatus", "serverType",
            "localFlag", "fileName", "localFile", "thumbnailFile", "sha1", "mixedDateTime", "size", "duration",
            "exifImageWidth", "exifImageLength", "exifOrientation", "mimeType", "microthumbfile", "serverTag",
            "secretKey" };
}
