/*
 * Describes how rows are turned into MediaScene entities: which columns come from algorithm result
 * rows, which come from gallery media rows, and which are filled with constants. Cloud-side names
 * go through translateColumn to gallery column names before getColumnValue reads them, while
 * algorithm-side names are read as they are. getColumnValue has a case for every ALGO_COLUMNS
 * name, for every translated CLOUD_COLUMNS name and for both DEFAULT_COLUMNS entries. Any other
 * column yields the empty string.
 */
package com.miui.gallery.search.utils.algodata.strategy;

import android.database.Cursor;

import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.base.Entity;

import java.util.Arrays;
import java.util.List;

/**
 * Des MediaScene合并策略定义
 */

public class SceneMergeStrategy extends MediaMergeStrategy {
    /**
     * Algorithm-side columns, each read under its own name in getColumnValue; file_path is also
     * the name getFilePath reports.
     */
    public static final String[] ALGO_COLUMNS = {"id", "tag",
            "startTime", "endTime", "confidence",
            "file_path", "leftTopX", "leftTopY",
            "rightBottomX", "rightBottomY",
            "point_position", "result_flag",
    };
    /**
     * Each maps through translateColumn: mediaId to _id, mediaType to serverType, fileSize to
     * size, dateTime to mixedDateTime; getColumnValue only knows the translated names.
     */
    public static final String[] CLOUD_COLUMNS = {"mediaId", "mediaType",
            "fileSize", "dateTime",
    };
    /**
     * These never come from a cursor; completeDefaultValue supplies 2 for version and false for
     * isQuickResult.
     */
    public static final String[] DEFAULT_COLUMNS = {"version", "isQuickResult",
    };
    /**
     * Mixes the cloud-side names mediaId and mediaType with the algorithm-side tag and file_path.
     */
    public static final String[] PROJECTION_CARD_DOC = {"mediaId", "tag"
            , "file_path", "mediaType",};
    public static final String[] CARD_DOC_TAG = {"0", "113", "199", "200",};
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
     * Algorithm-side name; translateColumn turns it into localFile.
     */
    @Override
    public String getFilePath() {
        return "file_path";
    }

    /**
     * Null, empty or unmapped names give the empty string, so algorithm-side columns such as tag
     * or confidence translate to the empty string rather than to themselves.
     */
    @Override
    public String translateColumn(String fromCol) {
        String toCol = "";
        if (fromCol == null || fromCol.isEmpty()) {
            return toCol;
        }
        switch (fromCol) {
            case "mediaId":
                toCol = "_id";
                break;
            case "mediaType":
                toCol = "serverType";
                break;
            case "fileSize":
                toCol = "size";
                break;
            case "file_path":
                toCol = "localFile";
                break;
            case "dateTime":
                toCol = "mixedDateTime";
                break;
        }
        return toCol;
    }

    /**
     * Any column other than version or isQuickResult, including null or empty, yields the empty
     * string.
     */
    public Object completeDefaultValue(String column) {
        Object result = "";
        if (column == null || column.isEmpty()) {
            return result;
        }
        switch (column) {
            case "version":
                result = 2;
                break;
            case "isQuickResult":
                result = false;
                break;
        }
        return result;
    }

    /**
     * Picks a typed Entity getter and a fallback for each column; a null cursor or an unlisted
     * column gives the empty string. Pass gallery names, not cloud-side ones, because mediaId or
     * fileSize have no case here.
     */
    @Override
    public Object getColumnValue(Cursor c, String column) {
        if (c == null) {
            return "";
        }
        Object result = "";
        switch (column) {
            case "id":
                result = Entity.getInt(c, "id");
                break;
            case "_id":
                result = Entity.getLong(c, "_id");
                break;
            case "serverType":
                // serverType falls back to 1 and tag to -1, while most other numeric columns fall
                // back to 0.
                result = Entity.getIntDefault(c, "serverType", 1);
                break;
            case "tag":
                result = Entity.getIntDefault(c, "tag", -1);
                break;
            case "confidence":
                result = Entity.getFloatDefault(c, "confidence", 0f);
                break;
            case "startTime":
                result = Entity.getFloatDefault(c, "startTime", 0f);
                break;
            case "endTime":
                result = Entity.getFloatDefault(c, "endTime", 0f);
                break;
            case "size":
                result = Entity.getLongDefault(c, "size", 0L);
                break;
            // version and isQuickResult ignore the cursor and take their constants from
            // completeDefaultValue.
            case "version":
                result = completeDefaultValue("version");
                break;
            case "isQuickResult":
                result = completeDefaultValue("isQuickResult");
                break;
            case "file_path":
                result = Entity.getStringDefault(c, "file_path", "");
                break;
            case "localFile":
                result = Entity.getStringDefault(c, "localFile", "");
                break;
            case "thumbnailFile":
                result = Entity.getStringDefault(c, "thumbnailFile", "");
                break;
            case "mixedDateTime":
                result = Entity.getLongDefault(c, "mixedDateTime", 0L);
                break;
            case "leftTopX":
                result = Entity.getFloatDefault(c, "leftTopX", 0f);
                break;
            case "leftTopY":
                result = Entity.getFloatDefault(c, "leftTopY", 0f);
                break;
            case "rightBottomX":
                // Together with the 0 fallbacks of leftTopX and leftTopY, a row lacking all four
                // box columns yields the box (0,0)-(1,1).
                result = Entity.getFloatDefault(c, "rightBottomX", 1f);
                break;
            case "rightBottomY":
                result = Entity.getFloatDefault(c, "rightBottomY", 1f);
                break;
            case "point_position":
                result = Entity.getStringDefault(c, "point_position", "");
                break;
            case "result_flag":
                result = Entity.getIntDefault(c, "result_flag", 0);
                break;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Entity> Class<T> getStrategyClass() {
        // MediaScene.class is cast through the raw Class type because Class<MediaScene> cannot be
        // cast directly to Class<T>. The cast is unchecked, so T must be a type that MediaScene
        // objects can be assigned to.
        return (Class<T>) (Class) MediaScene.class;
    }
}
