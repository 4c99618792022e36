package com.miui.gallery.util;

import com.miui.gallery.model.BaseCloudDataSet;

/**
 * The columns that the photo page's cloud data sets read ({@link BaseCloudDataSet#bindItem}), for a query of the
 * media cache ({@link #PROJECTION}) or of the cloud table itself ({@link #CLOUD_PROJECTION}), which carries the same
 * columns under the same names. Written from its caller (WidgetSetLoader).
 */
public class MediaCursorHelper {
    public static final String[] PROJECTION = BaseCloudDataSet.PROJECTION;

    public static final String[] CLOUD_PROJECTION = BaseCloudDataSet.PROJECTION;

    private MediaCursorHelper() {
    }
}
