/*
 * Column names and projection indexes for cached share data. The indexes assume a projection
 * ordered _id, serverId, barcode data, its deadline, SMS share data, its deadline, which differs
 * from the order the names are declared in.
 */
package com.miui.gallery.provider.deprecated;

public class CloudCacheColumns {
    public final static String _ID = "_id";
    public final static String SERVER_ID = "serverId";
    public final static String SMS_SHARE_DATA = "smsShareData";
    public final static String SMS_SHARE_DATA_DEADLINE = "smsShareDataDeadline";
    public final static String BARCODE_DATA = "barcodeData";
    public final static String BARCODE_DATA_DEADLINE = "barcodeDataDeadline";

    public static final int INDEX_ID = 0;
    public static final int INDEX_SERVER_ID = 1;
    public static final int INDEX_BARCODE_URL = 2;
    public static final int INDEX_BARCODE_URL_DEADLINE = 3;
    public static final int INDEX_SMS_SHARE_URL = 4;
    public static final int INDEX_SMS_SHARE_URL_DEADLINE = 5;
}
