/*
 * Configures the shared merge logic for media feature rows. It names which columns come from the
 * algorithm table, which come from the cloud table and which get a generated default. It maps
 * cloud column names to the cloud table's names and reads typed values, with fallbacks, from
 * either cursor. The base class calls these hooks while splitting the projection, building the
 * cloud query and assembling each merged row. As a result, getColumnValue receives algorithm names
 * for algorithm rows and translated names for cloud rows.
 */
package com.miui.gallery.search.utils.algodata.strategy;

import android.database.Cursor;

import com.miui.gallery.assistant.algorithm.Algorithm;
import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.dao.base.Entity;

import java.util.Arrays;
import java.util.List;

public class FeatureMergeStrategy extends MediaMergeStrategy{
    /**
     * Each entry needs a mapping in translateColumn, or getCloudProjection drops it from the cloud
     * query.
     */
    public static final String[] CLOUD_COLUMNS = new String[]{"mediaId", "sha1", "mediaDatetime"};
    public static final String[] ALGO_COLUMNS = new String[]{"id", "version",
            "score", "iqaExpo", "iqaSatu"
            , "iqaBala", "iqaHaze"
            , "iqaNois", "iqaBlur"
            , "iqaComP", "iqaNima"
            , "iqaBlurType", "resultFlag"
            , "mediaCalculationType", "clusterFeature", "clusterGroupId"};
    /**
     * createTime is never queried from either table; its value is produced at merge time by
     * completeDefaultValue.
     */
    public static final String[] DEFAULT_COLUMNS = new String[] { "createTime" };
    /**
     * Combines the flag clause from MediaFeature.getFlagsMatchSql with fixed version and
     * mediaCalculationType conditions to form a ready-made algorithm selection.
     */
    public static final String ALL_FEATURE_PROCESSED_SELECTION = MediaFeature.getFlagsMatchSql(Algorithm.FLAG_FEATURE_ALL_ARRAY)
            + " AND version = 3"
            + " AND (mediaCalculationType = 0"
            + " OR mediaCalculationType = 1)";
    /**
     * Mixes algorithm and cloud names. After splitProjection, the result cursor lists score,
     * clusterGroupId, iqaExpo, iqaNois, iqaBlur and iqaBlurType first, then mediaId and
     * mediaDatetime.
     */
    public static final String[] TINY_PROJECTION = new String[] {"mediaId",
            "score",
            "clusterGroupId",
            "iqaExpo",
            "iqaNois",
            "iqaBlur",
            "iqaBlurType",
            "mediaDatetime"};

    @Override
    public <T extends Entity> Class<T> getStrategyClass() {
        // The double cast through raw Class returns MediaFeature.class as the caller's generic
        // type; the cast is unchecked.
        return (Class<T>) (Class) MediaFeature.class;
    }

    @Override
    public String translateColumn(String column) {
        if (column == null || column.isEmpty()) {
            return "";
        }
        // Unknown names map to the empty string, which getCloudProjection skips with a warning.
        // file_path maps to localFile, the cloud column matched against algorithm paths.
        switch (column) {
            case "mediaId":
                return "_id";
            case "sha1":
                return "sha1";
            case "mediaDatetime":
                return "mixedDateTime";
            case "file_path":
                return "localFile";
            default:
                return "";
        }
    }

    @Override
    public Object getColumnValue(Cursor cursor, String column) {
        // Handles algorithm names, the translated cloud names (_id, sha1, mixedDateTime,
        // localFile, thumbnailFile) and file_path, the algorithm join key; any other name yields
        // null.
        switch (column) {
            case "id":
                return Entity.getInt(cursor, "id");
            case "version":
                return Entity.getIntDefault(cursor, "version",0);
            case "score":
                return Entity.getDoubleDefault(cursor, "score",0.0);
            case "iqaExpo":
                return Entity.getDoubleDefault(cursor,  "iqaExpo",0.0);
            case "iqaSatu":
                return Entity.getDoubleDefault(cursor,  "iqaSatu",0.0);
            case "iqaBala":
                return Entity.getDoubleDefault(cursor,  "iqaBala",0.0);
            case "iqaHaze":
                return Entity.getDoubleDefault(cursor, "iqaHaze",0.0);
            case "iqaNois":
                return Entity.getDoubleDefault(cursor, "iqaNois",0.0);
            case "iqaBlur":
                return Entity.getDoubleDefault(cursor, "iqaBlur",0.0);
            case "iqaComP":
                return Entity.getDoubleDefault(cursor, "iqaComP",0.0);
            case "iqaNima":
                return Entity.getDoubleDefault(cursor, "iqaNima",0.0);
            case "iqaBlurType":
                // Defaults to -1 when the value is absent, unlike the other integer fields here,
                // which default to 0.
                return Entity.getIntDefault(cursor, "iqaBlurType", -1);
            case "resultFlag":
                return Entity.getIntDefault(cursor, "resultFlag", 0);
            case "mediaCalculationType":
                return Entity.getIntDefault(cursor, "mediaCalculationType", 0);
            case "clusterFeature":
                return Entity.getStringDefault(cursor, "clusterFeature", "");
            case "clusterGroupId":
                return Entity.getLongDefault(cursor, "clusterGroupId", 0L);
            case "createTime":
                // Ignores the cursor, so each row gets the current time in milliseconds at the
                // moment it is built.
                return completeDefaultValue("createTime");
            case "sha1":
                return Entity.getStringDefault(cursor, "sha1","");
            case "mixedDateTime":
                return Entity.getLongDefault(cursor, "mixedDateTime",0L);
            case "file_path":
                return Entity.getStringDefault(cursor, "file_path","");
            case "localFile":
                return Entity.getStringDefault(cursor, "localFile","");
            case "thumbnailFile":
                return Entity.getStringDefault(cursor, "thumbnailFile","");
            case "_id":
                return Entity.getLong(cursor, "_id");

            default:
                return null;
        }
    }

    @Override
    public List<String> getAlgoColumns() {
        return Arrays.asList(ALGO_COLUMNS);
    }

    @Override
    public List<String> getCloudColumns() {
        return Arrays.asList(CLOUD_COLUMNS);
    }

    @Override
    public List<String> getDefaultColumns() {
        return Arrays.asList(DEFAULT_COLUMNS);
    }

    /**
     * Names the algorithm column whose path joins algorithm rows to cloud rows; splitProjection
     * adds it when it is missing.
     */
    @Override
    public String getFilePath() {
        return "file_path";
    }

    /**
     * Returns the empty string for null, empty or any column other than createTime.
     */
    public Object completeDefaultValue(String column){
        if(column == null || column.isEmpty()){
            return "";
        }
        switch (column){
            case "createTime":
                return System.currentTimeMillis();
            default:
                return "";
        }
    }
}
