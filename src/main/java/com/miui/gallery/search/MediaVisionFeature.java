/*
 * Maps one media item's vision feature vector and related attributes to a database row through the
 * Entity base class. Writing serializes the float array with Java object serialization into the
 * visionFeature2 blob column. Reading accepts either a text encoding in visionFeature or that
 * blob, and prefers the text when it is present. fromCursor builds an instance from a query
 * result.
 */
package com.miui.gallery.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;
import com.miui.gallery.search.utils.SearchClipManager;
import com.miui.gallery.util.ArrayUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaVisionFeature extends Entity {
    public String mMediaId;
    /**
     * Null until set by the constructor or by a successful cursor read; a failed blob decode
     * leaves it unchanged.
     */
    public float[] mVisionFeature;
    public int mFlag;
    public int mMimeType;
    public long mFrame;
    /**
     * Neither constructor sets it, so it stays 0 unless it is read from the index_flag column or
     * assigned directly.
     */
    public int mIndexFlag;

    public MediaVisionFeature(String mediaid, float[] visionFeature, int flag, int mimeType, long frame) {
        mMediaId = mediaid;
        mVisionFeature = visionFeature;
        mFlag = flag;
        mMimeType = mimeType;
        mFrame = frame;
    }
    public MediaVisionFeature() {

    }

    /**
     * Declares both a text column and a blob column for the vector, but onConvertToContents writes
     * only the blob column.
     */
    public List<TableColumn> getTableColumns() {
        List<TableColumn> cols = new ArrayList<>();
        addColumn(cols, "mediaId", "TEXT");
        addColumn(cols, "visionFeature", "TEXT");
        addColumn(cols, "visionFeature2", "BLOB");
        addColumn(cols, "flag", "TEXT");
        addColumn(cols, "mimeType", "TEXT");
        addColumn(cols, "frame", "TEXT");
        addColumn(cols, "index_flag", "INTEGER");
        return cols;
    }

    public void onInitFromCursor(Cursor cursor) {
        mMediaId = getString(cursor, "mediaId");
        mFlag = getInt(cursor, "flag");

        String visionFeatureStr = getStringDefault(cursor, "visionFeature", null);
        byte[] visionFeatureBlob = getBlob(cursor, "visionFeature2");
        long st = System.nanoTime();
        // A non-empty text value wins even when a blob is also present; the blob is decoded only
        // when the text is null or empty.
        if (!TextUtils.isEmpty(visionFeatureStr)) {
            mVisionFeature = ArrayUtils.convertStringToFloatArray(visionFeatureStr);
        } else if (visionFeatureBlob != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(visionFeatureBlob);
                ObjectInputStream ois = new ObjectInputStream(bis);
                mVisionFeature = (float[]) ois.readObject();
            } catch (Exception e) {
                DefaultLogger.e("MediaVisionFeature", "read error");
            }
        }
        // Adds the decoding time in nanoseconds to a shared counter in SearchClipManager on every
        // call, including when neither column held data.
        SearchClipManager.mTime += (System.nanoTime() - st);

        mMimeType = getIntDefault(cursor, "mimeType", 1);
        mFrame = getLong(cursor, "frame");
        mIndexFlag = getInt(cursor, "index_flag");
    }

    public void onConvertToContents(ContentValues values) {
        values.put("mediaId", mMediaId);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Writes the array as a Java serialized object, the form that the blob branch of
            // onInitFromCursor reads back. An IOException is rethrown unchecked, so the conversion
            // fails instead of continuing without the vector.
            oos.writeObject(mVisionFeature);
            values.put("visionFeature2", bos.toByteArray());
            oos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        values.put("flag", mFlag);
        values.put("mimeType", mMimeType);
        values.put("frame", mFrame);
        values.put("index_flag", mIndexFlag);
    }

    public String getMediaid() {
        return mMediaId;
    }

    public void setMediaid(String mediaid) {
        this.mMediaId = mediaid;
    }

    public float[] getVisionFeature() {
        return mVisionFeature;
    }

    public int getFlag() {
        return mFlag;
    }

    public int getMimeType() {
        return mMimeType;
    }

    public void setMimeType(int mimeType) {
        this.mMimeType = mimeType;
    }

    public long getFrame() {
        return mFrame;
    }

    /**
     * Creates an empty instance and fills it through the base class's initFromCursor.
     */
    public static MediaVisionFeature fromCursor(Cursor cursor) {
        MediaVisionFeature mediaVisionFeature = new MediaVisionFeature();
        mediaVisionFeature.initFromCursor(cursor);
        return mediaVisionFeature;
    }
}
