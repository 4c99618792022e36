/*
 * Maps one widget segmentation record to a database row: the source image path and sha1, the
 * cut-out image path, and two float arrays for the subject's rect and contour. getTableColumns
 * declares five TEXT columns. onConvertToContents writes the fields, and onInitFromCursor reads
 * them back, with both arrays held as JSON text through Gson. Builder gathers the values,
 * including the row id, and build copies them into a new entity.
 */
package com.miui.gallery.gallerywidget.segment;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WidgetSegmentEntity extends Entity {
    //原图的路径
    public String mSourceFilePath;
    //原图的sha1
    public String mSourceFileSha1;
    //抠图的路径
    public String mSegmentFilePath;
    //主体的rect
    public float[] mSegmentRectArray;
    //主体的轮廓坐标
    public float[] mSegmentSubjectContourArray;

    public String getSourceFilePath() {
        return mSourceFilePath;
    }

    public String getSourceFileSha1() {
        return mSourceFileSha1;
    }

    public String getSegmentFilePath() {
        return mSegmentFilePath;
    }

    public float[] getSegmentRectArray() {
        return mSegmentRectArray;
    }

    public float[] getSegmentSubjectContourArray() {
        return mSegmentSubjectContourArray;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "sourceFilePath", "TEXT");
        addColumn(columns, "sourceFileSha1", "TEXT");
        addColumn(columns, "segmentFilePath", "TEXT");
        // The rect and contour arrays go into TEXT columns as JSON strings, e.g. a rect of 10, 20,
        // 110, 220 is stored as [10.0,20.0,110.0,220.0].
        addColumn(columns, "segmentSubjectRect", "TEXT");
        addColumn(columns, "segmentSubjectContour", "TEXT");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mSourceFilePath = getString(cursor, "sourceFilePath");
        mSourceFileSha1 = getString(cursor, "sourceFileSha1");
        mSegmentFilePath = getString(cursor, "segmentFilePath");

        String segmentRectString = getString(cursor, "segmentSubjectRect");
        String segmentContourString = getString(cursor, "segmentSubjectContour");

        // Both columns empty means there is no subject data, so both arrays are null; if only one
        // is empty, the Gson branch still runs and that one parses to null.
        if (StringUtils.isEmpty(segmentRectString) && StringUtils.isEmpty(segmentContourString)) {
            mSegmentRectArray = null;
            mSegmentSubjectContourArray = null;
        } else {
            // The TypeToken hands the float[] type to Gson, which parses text such as [1.0,2.5]
            // into a two-element array.
            Type type = new TypeToken<float[]>() {
            }.getType();
            Gson gson = new Gson();
            mSegmentRectArray = gson.fromJson(segmentRectString, type);
            mSegmentSubjectContourArray = gson.fromJson(segmentContourString, type);
        }
    }

    @Override
    public void onConvertToContents(ContentValues contentValues) {
        contentValues.put("sourceFilePath", mSourceFilePath);
        contentValues.put("sourceFileSha1", mSourceFileSha1);
        contentValues.put("segmentFilePath", mSegmentFilePath);
        Gson gson = new Gson();
        // Gson writes a null array as the text null rather than leaving the column empty, so a
        // later read takes the parsing branch, which turns that text back into a null array.
        String segmentRectString = gson.toJson(mSegmentRectArray);
        String segmentContourString = gson.toJson(mSegmentSubjectContourArray);

        contentValues.put("segmentSubjectRect", segmentRectString);
        contentValues.put("segmentSubjectContour", segmentContourString);
    }

    /**
     * Setters keep the array references they are given, and build passes those same references on,
     * so changing an array after setting it also changes the built entity.
     */
    public static class Builder {
        public String mSourceFilePath;
        public String mSourceFileSha1;
        public String mSegmentFilePath;
        public float[] mSegmentRectArray;
        public float[] mSegmentSubjectContourArray;
        /**
         * Stays 0 unless setSegmentEntityRowId is called; build copies it into the entity's
         * inherited id.
         */
        public long mId;

        public Builder setSourceFilePath(String sourceFilePath) {
            mSourceFilePath = sourceFilePath;
            return this;
        }

        public Builder setSourceFileSha1(String sourceFileSha1) {
            mSourceFileSha1 = sourceFileSha1;
            return this;
        }

        public Builder setSegmentFilePath(String segmentFilePath) {
            mSegmentFilePath = segmentFilePath;
            return this;
        }

        public Builder setSegmentRectArray(float[] segmentRectArray) {
            mSegmentRectArray = segmentRectArray;
            return this;
        }

        public Builder setSegmentContourArray(float[] segmentSubjectContourArray) {
            mSegmentSubjectContourArray = segmentSubjectContourArray;
            return this;
        }

        public Builder setSegmentEntityRowId(long id) {
            mId = id;
            return this;
        }

        /**
         * Each call makes a new entity from the current values, so one Builder can produce several
         * entities.
         */
        public WidgetSegmentEntity build() {
            WidgetSegmentEntity entity = new WidgetSegmentEntity();
            entity.mSourceFilePath = mSourceFilePath;
            entity.mSourceFileSha1 = mSourceFileSha1;
            entity.mSegmentFilePath = mSegmentFilePath;
            entity.mSegmentRectArray = mSegmentRectArray;
            entity.mSegmentSubjectContourArray = mSegmentSubjectContourArray;
            entity.mId = mId;
            return entity;
        }
    }
}
