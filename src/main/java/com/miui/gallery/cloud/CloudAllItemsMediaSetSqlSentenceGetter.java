/*
 * Supplies the SQL selection and projection used to list every cloud item. The constructor stores
 * a base clause and a "to show" variant; that variant appends a size bound, so callers must supply
 * one extra bind argument.
 */
package com.miui.gallery.cloud;

import com.miui.gallery.data.SqlSentenceGetter;

import java.util.Locale;

public class CloudAllItemsMediaSetSqlSentenceGetter extends SqlSentenceGetter {

    public CloudAllItemsMediaSetSqlSentenceGetter(){
        mWhereClauseAll = generateWhereClauseAll();

        mWhereClauseToShow = mWhereClauseAll + " AND size > ?";

        mProjection = CloudMediaItem.PROJECTION;
    }

    public static String generateWhereClauseAll()
    {
        // Locale.US keeps %d output as ASCII digits. The clause keeps rows with serverType 1 or 2
        // that either have localFlag 8 or have an _id in the cloud table matching localFlag 0 with
        // serverStatus "custom", or localFlag 5, 6 or 9.
        return String.format(Locale.US,
                /* Filter by server type */
                " ( %s = %d OR %s = %d ) AND ( " +
                /* Filter by local flag and server status */
                "(%s = %d) OR (  %s in (select %s from %s where " +
                "(  (%s = %d AND %s = \"%s\") OR (%s = %d) OR (%s = %d) OR (%s = %d) ) " +
                ") ))",
                "serverType", 1,
                "serverType", 2,
                "localFlag", 8,
                "_id", "_id", "cloud",
                "localFlag", 0,
                "serverStatus", "custom",
                "localFlag", 5,
                "localFlag", 6,
                "localFlag", 9);
    }

}
