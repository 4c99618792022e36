package com.miui.gallery.provider.cloudmanager;

/**
 * Column lists of the cloud table that the cloud manager reads by index (PROJECTION: see
 * GlobalCloudItem.createFromCloudCursor) and copies from one row into a new one (the copyable lists).
 */
public final class Contracts {

    private Contracts() {
    }

    /** Fixed order; GlobalCloudItem reads 0..63 by index. */
    public static final String[] PROJECTION = {
            "_id", "groupId", "localFlag", "localGroupId", "serverId", // 0..4
            "serverType", "fileName", "localFile", "thumbnailFile", "sha1", // 5..9
            "serverTag", "secretKey", "microthumbfile", "dateModified", "dateTaken", // 10..14
            "size", "title", "mimeType", "description", "localPath", // 15..19
            "downloadFile", "duration", "localImageId", "serverStatus", "fromLocalGroupId", // 20..24
            "creatorId", "eTag", "attributes", "sortBy", "mixedDateTime", // 25..29
            "exifImageWidth", "exifImageLength", "exifOrientation", "exifGPSLatitude", "exifGPSLatitudeRef", // 30..34
            "exifGPSLongitude", "exifGPSLongitudeRef", "exifGPSAltitude", "exifGPSAltitudeRef", "exifGPSTimeStamp", // 35..39
            "exifGPSDateStamp", "exifGPSProcessingMethod", "exifMake", "exifModel", "exifFlash", // 40..44
            "exifDateTime", "exifExposureTime", "exifAperture", "exifISOSpeedRatings", "exifFocalLength", // 45..49
            "exifWhiteBalance", "location", "extraGPS", "address", "babyInfoJson", // 50..54
            "lables", "thumbnailInfo", "specialTypeFlags", "specialTypeFlagsNew", "exifEquivalentFocalLength", // 55..59
            "editedColumns", "media_store_file_id", "delete_time", "google_media_id" // 60..63
    };

    /** What a copy of a media row keeps from the original: its content and its description. */
    public static final String[] PUBLIC_COPYABLE_PROJECTION = {
            "size", "dateModified", "mimeType", "title", "description", "fileName", "dateTaken", "duration",
            "sha1", "exifImageWidth", "exifImageLength", "exifOrientation", "exifGPSLatitude", "exifGPSLatitudeRef",
            "exifGPSLongitude", "exifGPSLongitudeRef", "exifGPSAltitude", "exifGPSAltitudeRef", "exifGPSTimeStamp",
            "exifGPSDateStamp", "exifGPSProcessingMethod", "exifMake", "exifModel", "exifFlash", "exifDateTime",
            "exifExposureTime", "exifAperture", "exifISOSpeedRatings", "exifFocalLength", "exifWhiteBalance",
            "mixedDateTime", "location", "extraGPS", "address", "serverType", "specialTypeFlags",
            "specialTypeFlagsNew", "exifEquivalentFocalLength"
    };

    /** What a copy also keeps when it stays on this device: the local files and the secret key. */
    public static final String[] PRIVATE_COPYABLE_PROJECTION = {
            "localFile", "thumbnailFile", "microthumbfile", "secretKey", "babyInfoJson", "lables", "thumbnailInfo"
    };
}
