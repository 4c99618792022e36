/*
 * Stores one OCR result as a database row through the Entity base class, with six fields: the
 * image's sha1, the recognized text, a flag, the language, an error code and a file path.
 * getTableColumns declares the columns, onInitFromCursor fills the fields from a row, and
 * onConvertToContents writes them back as ContentValues. All three methods use the same six column
 * names, so renaming or adding a column means changing all three together. The getters and setPath
 * give read access and let the path be replaced after loading.
 */
package com.miui.gallery.ui.photoPage.ocr;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class OcrResult extends Entity {

    public String mSha1;
    public String mOcrResult;
    public int mFlag;
    public String mLanguage;
    public int mErrorCode;
    public String mPath;

    public OcrResult(){
    }

    /**
     * Copies each argument straight into its field, with no checks; null strings are kept as null
     * until the row is written.
     */
    public OcrResult(String mSha1, String mOcrResult, int mFlag, String mLanguage, int mErrorCode, String mPath) {
        this.mSha1 = mSha1;
        this.mOcrResult = mOcrResult;
        this.mFlag = mFlag;
        this.mLanguage = mLanguage;
        this.mErrorCode = mErrorCode;
        this.mPath = mPath;
    }

    @Override
    public List<TableColumn> getTableColumns() {
        // The order of these columns is the order in which the table is declared to the Entity
        // base class.
        List<TableColumn> columns = new ArrayList<TableColumn>();
        addColumn(columns, "sha1", "TEXT");
        addColumn(columns, "ocr_result", "TEXT");
        addColumn(columns, "flag", "TEXT");
        addColumn(columns, "language", "TEXT");
        addColumn(columns, "error_code", "TEXT");
        addColumn(columns, "path", "TEXT");
        return columns;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        // String columns fall back to "" through getStringDefault, so a row loaded from the
        // database can give "" where a constructed object would hold null.
        mSha1 = getStringDefault(cursor, "sha1", "");
        mOcrResult = getStringDefault(cursor, "ocr_result", "");
        mFlag = getInt(cursor, "flag");
        mLanguage = getStringDefault(cursor, "language", "");
        mErrorCode = getInt(cursor, "error_code");
        mPath = getStringDefault(cursor, "path", "");
    }

    @Override
    public void onConvertToContents(ContentValues contentValues) {
        // Every key here must match a column name from getTableColumns, or the row and the schema
        // will not line up.
        contentValues.put("sha1", mSha1);
        contentValues.put("ocr_result", mOcrResult);
        contentValues.put("flag", mFlag);
        contentValues.put("language", mLanguage);
        contentValues.put("error_code", mErrorCode);
        contentValues.put("path", mPath);
    }

    public String getSha1() {
        return mSha1;
    }

    public String getOcrResult() {
        return mOcrResult;
    }

    /**
     * mId is inherited from Entity and is not set by either constructor.
     */
    public long getId() {
        return mId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getPath() { return mPath; }

    public void setPath(String path) { mPath = path; }
}
