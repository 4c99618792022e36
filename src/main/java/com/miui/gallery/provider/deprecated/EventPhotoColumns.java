/*
 * Columns linking a photo to an event: BaseColumns' _id at 0, then localEventId, key and dateTaken
 * at indexes 1 to 3.
 */
package com.miui.gallery.provider.deprecated;

import android.provider.BaseColumns;

public class EventPhotoColumns implements BaseColumns {
    public static final String LOCAL_EVENT_ID = "localEventId";
    public static final String KEY = "key";
    public static final String DATETAKEN = "dateTaken";

    public static final int INDEX_ID = 0;
    public static final int INDEX_LOCAL_EVENT_ID = 1;
    public static final int INDEX_KEY = 2;
    public static final int INDEX_DATETAKEN = 3;
}
