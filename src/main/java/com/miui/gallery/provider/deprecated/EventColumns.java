/*
 * Event table columns: BaseColumns' _id at index 0 and name at 1.
 */
package com.miui.gallery.provider.deprecated;

import android.provider.BaseColumns;

public class EventColumns implements BaseColumns {
    public static final String NAME = "name";

    public static final int INDEX_ID = 0;
    public static final int INDEX_NAME = 1;
}
