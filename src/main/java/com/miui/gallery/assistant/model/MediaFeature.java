package com.miui.gallery.assistant.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.assistant.jni.score.QualityScore;
import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The algorithms' features of one image: table MediaFeature of gallery_sub.db, keyed by mediaId
 * (the media's server id as text for a synced item). featureFlag holds a bit per algorithm that has
 * run, version the features' version, mediaCalculationType how the image was computed; score is
 * the image's quality score, clusterFeature the vector that groups similar images
 * (clusterGroupId), sha1 and mediaDateTime the media's hash and date when it was written, and the
 * quality score's parts (QualityScore) one column each (iqaExpo ... iqaBlurType).
 */
public class MediaFeature extends Entity {
    /**
     * The images that were processed: a row is written for each one, for a failed (broken) result
     * too.
     */
    public static final String ALL_PROCESSED_INCLUDE_BROKEN_SELECTION = "mediaId NOT NULL";

    private String mMediaId;
    private int mVersion;
    private int mFeatureFlag;
    private double mScore;
    private Float[] mClusterFeature;
    private long mClusterGroupId;
    private int mMediaCalculationType;
    private String mSha1;
    private long mMediaDateTime;
    private QualityScore mQualityScore;

    public long getMediaId() {
        try {
            return mMediaId == null ? 0 : Long.parseLong(mMediaId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMediaId(long mediaId) {
        mMediaId = String.valueOf(mediaId);
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getFeatureFlag() {
        return mFeatureFlag;
    }

    public void setFeatureFlag(int featureFlag) {
        mFeatureFlag = featureFlag;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        mScore = score;
    }

    public Float[] getClusterFeature() {
        return mClusterFeature;
    }

    public void setClusterFeature(Float[] clusterFeature) {
        mClusterFeature = clusterFeature;
    }

    public long getClusterGroupId() {
        return mClusterGroupId;
    }

    public void setClusterGroupId(long clusterGroupId) {
        mClusterGroupId = clusterGroupId;
    }

    public int getMediaCalculationType() {
        return mMediaCalculationType;
    }

    public void setMediaCalculationType(int mediaCalculationType) {
        mMediaCalculationType = mediaCalculationType;
    }

    public String getSha1() {
        return mSha1;
    }

    public void setSha1(String sha1) {
        mSha1 = sha1;
    }

    /**
     * The media's date (its mixedDateTime) when the feature was written.
     */
    public long getMediaDateTime() {
        return mMediaDateTime;
    }

    public void setMediaDateTime(long mediaDateTime) {
        mMediaDateTime = mediaDateTime;
    }

    /**
     * The quality score's parts, in QualityScore's order, as the table's columns name them.
     */
    private static final String[] IQA_COLUMNS = {"iqaExpo", "iqaSatu", "iqaBala", "iqaHaze", "iqaNois",
            "iqaBlur", "iqaComp", "iqaNima", "iqaBlurType"};

    private double iqa(int index) {
        double[] scores = mQualityScore != null ? mQualityScore.getScores() : null;
        return scores != null && scores.length > index ? scores[index] : 0;
    }

    public double getIqaExpo() {
        return iqa(0);
    }

    public double getIqaSatu() {
        return iqa(1);
    }

    public double getIqaBala() {
        return iqa(2);
    }

    public double getIqaHaze() {
        return iqa(3);
    }

    public double getIqaNois() {
        return iqa(4);
    }

    public double getIqaBlur() {
        return iqa(5);
    }

    public double getIqaComp() {
        return iqa(6);
    }

    public double getIqaNima() {
        return iqa(7);
    }

    public int getIqaBlurType() {
        return (int) iqa(8);
    }

    public QualityScore getQualityScore() {
        return mQualityScore;
    }

    public void setQualityScore(QualityScore qualityScore) {
        mQualityScore = qualityScore;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> columns = new ArrayList<>();
        addColumn(columns, "mediaId", "TEXT");
        addColumn(columns, "version", "INTEGER");
        addColumn(columns, "featureFlag", "INTEGER");
        addColumn(columns, "score", "REAL");
        addColumn(columns, "clusterFeature", "TEXT");
        addColumn(columns, "clusterGroupId", "INTEGER");
        addColumn(columns, "mediaCalculationType", "INTEGER");
        addColumn(columns, "sha1", "TEXT");
        addColumn(columns, "mediaDateTime", "INTEGER");
        for (int i = 0; i < IQA_COLUMNS.length; i++) {
            addColumn(columns, IQA_COLUMNS[i], i == IQA_COLUMNS.length - 1 ? "INTEGER" : "REAL");
        }
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mMediaId = getString(cursor, "mediaId");
        mVersion = getInt(cursor, "version");
        mFeatureFlag = getInt(cursor, "featureFlag");
        mScore = getDoubleDefault(cursor, "score", 0);
        String feature = getString(cursor, "clusterFeature");
        mClusterFeature = feature == null ? null : GsonUtils.fromJson(feature, Float[].class);
        mClusterGroupId = getLong(cursor, "clusterGroupId");
        mMediaCalculationType = getInt(cursor, "mediaCalculationType");
        mSha1 = getString(cursor, "sha1");
        mMediaDateTime = getLong(cursor, "mediaDateTime");
        if (cursor.getColumnIndex(IQA_COLUMNS[0]) != -1 && !cursor.isNull(cursor.getColumnIndex(IQA_COLUMNS[0]))) {
            double[] scores = new double[IQA_COLUMNS.length];
            for (int i = 0; i < IQA_COLUMNS.length; i++) {
                scores[i] = getDoubleDefault(cursor, IQA_COLUMNS[i], 0);
            }
            mQualityScore = new QualityScore(scores);
        }
    }

    @Override
    public void onConvertToContents(ContentValues values) {
        values.put("mediaId", mMediaId);
        values.put("version", mVersion);
        values.put("featureFlag", mFeatureFlag);
        values.put("score", mScore);
        values.put("clusterFeature", mClusterFeature == null ? null : GsonUtils.toString(mClusterFeature));
        values.put("clusterGroupId", mClusterGroupId);
        values.put("mediaCalculationType", mMediaCalculationType);
        values.put("sha1", mSha1);
        values.put("mediaDateTime", mMediaDateTime);
        if (mQualityScore != null) {
            for (int i = 0; i < IQA_COLUMNS.length; i++) {
                values.put(IQA_COLUMNS[i], iqa(i));
            }
        }
    }

    /**
     * A selection of the rows whose featureFlag holds every one of the flags' bits (the algorithms
     * that have run); with no flags every row matches.
     */
    public static String getFlagsMatchSql(int[] flags) {
        int mask = 0;
        if (flags != null) {
            for (int flag : flags) {
                mask |= flag;
            }
        }
        return "(featureFlag & " + mask + ") = " + mask;
    }

    /** The algorithm provider names the flag column resultFlag. */
    @Override
    public boolean algoDataToEntity(Cursor cursor, boolean needAll) {
        if (!super.algoDataToEntity(cursor, needAll)) {
            return false;
        }
        if (cursor.getColumnIndex("resultFlag") != -1) {
            mFeatureFlag = getInt(cursor, "resultFlag");
        }
        return true;
    }

    /** The feature of the cursor's current row, with its row id; null for a null or closed cursor. */
    public static MediaFeature fromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        MediaFeature feature = new MediaFeature();
        if (cursor.getColumnIndex(ID) != -1) {
            feature.mId = getLong(cursor, ID);
        }
        feature.onInitFromCursor(cursor);
        return feature;
    }
}
