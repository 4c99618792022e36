package com.miui.gallery.provider.deprecated;

/**
 * Column names for rows pairing a face id with an image server id, with projection indexes 0 to 2.
 */
public class FaceToImagesColumns {

    private final static String TAG = "FaceToImagesColumns";

    public final static String _ID = "_id";
    public static final String FACE_ID = "faceId";
    public static final String IMAGE_SERVER_ID = "imageServerId";

    public static final int INDEX_ID = 0;
    public static final int INDEX_FACE_ID = 1;
    public static final int INDEX_IMAGE_SERVER_ID = 2;
}
