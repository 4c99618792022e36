/*
 * Column names and cursor positions for rows that hold, for each person server id, recommendation
 * and history JSON and the time of the last update from the server.
 */
package com.miui.gallery.provider.deprecated;

public class RecommendPeopleColumns {
    public static final String RECOMMEND_PEOPLES_JSON = "recommendPeoplesJson";
    public static final String RECOMMEND_HISTORY_JSON = "recommendHistoryJson";
    public static final String LAST_UPDATE_FROM_SETVER_TIME = "lastUpdateFromServerTime";
    public static final String PEOPLE_SERVER_ID = "peopleServerId";
    public static final String _ID = "_id";
    private static final String TAG = "RecommendPeopleColumns";
    /**
     * The positions run _id, peopleServerId, the two JSON columns, then the time, which is not the
     * declaration order.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_POEPLE_SERVER_ID= 1;
    public static final int INDEX_RECOMMEND_PEOPLES_JSON = 2;
    public static final int INDEX_RECOMMEND_HISTORY_JSON = 3;
    public static final int INDEX_LAST_UPDATE_FROM_SETVER_TIME = 4;
}
