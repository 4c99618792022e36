package com.miui.gallery.cloud.peopleface.bean;

import android.database.Cursor;

/**
 * One row of the main database's peopleFace table (a person or a face of the cloud's people
 * album) or of the face-cluster table (there the server id is serverClusterId and the name
 * faceName), read by column name from the cursor's current row; a column that the cursor does
 * not hold stays null or 0. serverTag is the table's eTag; selectCoverId is the face that the
 * user chose as the person's cover, where the row carries it.
 */
public class PeopleFace {
    public long _id;
    public String serverId;
    public String type;
    public String groupId;
    public long localGroupId;
    public int localFlag;
    public String peopleName;
    public int peopleType;
    public int visibilityType;
    public int relationType;
    public String relationText;
    public String peopleContactJson;
    public String serverStatus;
    public String serverTag;
    public String selectCoverId;
    /** A face's rectangle in its image: x, y, width and height as fractions of the image. */
    public double faceXScale;
    public double faceYScale;
    public double faceWScale;
    public double faceHScale;

    public PeopleFace(Cursor cursor) {
        _id = getLong(cursor, "_id");
        serverId = cursor.getColumnIndex("serverId") != -1 ? getString(cursor, "serverId")
                : getString(cursor, "serverClusterId");
        type = getString(cursor, "type");
        groupId = getString(cursor, "groupId");
        localGroupId = getLong(cursor, "localGroupId");
        localFlag = (int) getLong(cursor, "localFlag");
        peopleName = cursor.getColumnIndex("peopleName") != -1 ? getString(cursor, "peopleName")
                : getString(cursor, "faceName");
        peopleType = (int) getLong(cursor, "peopleType");
        visibilityType = (int) getLong(cursor, "visibilityType");
        relationType = (int) getLong(cursor, "relationType");
        relationText = getString(cursor, "relationText");
        peopleContactJson = getString(cursor, "peopleContactJsonInfo");
        serverStatus = getString(cursor, "serverStatus");
        serverTag = getString(cursor, "eTag");
        selectCoverId = getString(cursor, "selectCoverId");
        faceXScale = getDouble(cursor, "faceXScale");
        faceYScale = getDouble(cursor, "faceYScale");
        faceWScale = getDouble(cursor, "faceWScale");
        faceHScale = getDouble(cursor, "faceHScale");
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
