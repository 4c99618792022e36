/*
 * Maps one AI creation record to a database row through the Entity base class. getTableColumns
 * declares the schema, onInitFromCursor fills the fields from a query row, and onConvertToContents
 * writes them into ContentValues for storage. All three methods use the same eight column names,
 * so renaming or adding a field means changing all three together.
 */
package com.miui.gallery.ai.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.List;

public class CreationRecord extends Entity {

    public String mCreationId;
    public String mImageToken;
    public String mThemeTag;
    public String mThemeInfo;
    /**
     * Stored under the column "type", not "theme_type", in both the cursor read and the
     * ContentValues write.
     */
    public int mThemeType;
    public String mExtraInfo;
    public String mThemeId;
    public int mStatus;

    /**
     * Sets all eight fields in one step, in the same order as the table columns.
     */
    public CreationRecord(String creationId, String imageToken, String themeTag, String themeInfo, int themeType, String extraInfo, String themeId, int status) {
        mCreationId = creationId;
        mImageToken = imageToken;
        mThemeTag = themeTag;
        mThemeInfo = themeInfo;
        mThemeType = themeType;
        mExtraInfo = extraInfo;
        mThemeId = themeId;
        mStatus = status;
    }


    /**
     * Column order here is the declared schema order; onInitFromCursor looks columns up by name,
     * so its own order does not depend on this list.
     */
    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> ret = new ArrayList<>();
        addColumn(ret, "creation_id", "TEXT");
        addColumn(ret, "image_token", "TEXT");
        addColumn(ret, "theme_tag", "TEXT");
        addColumn(ret, "theme_info", "TEXT");
        addColumn(ret, "type", "INTEGER");
        addColumn(ret, "extra", "TEXT");
        addColumn(ret, "theme_id", "TEXT");
        addColumn(ret, "status", "TEXT");
        return ret;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mCreationId = Entity.getString(cursor, "creation_id");
        mImageToken = Entity.getString(cursor, "image_token");
        mThemeTag = Entity.getString(cursor, "theme_tag");
        mThemeInfo = Entity.getString(cursor, "theme_info");
        mThemeType = Entity.getInt(cursor, "type");
        mExtraInfo = Entity.getString(cursor, "extra");
        mThemeId = Entity.getString(cursor, "theme_id");
        // Status is read back as an int, matching the int that onConvertToContents puts under
        // "status".
        mStatus = Entity.getInt(cursor, "status");

    }

    @Override
    public void onConvertToContents(ContentValues contents) {
        contents.put("creation_id", mCreationId);
        contents.put("image_token", mImageToken);
        contents.put("theme_tag", mThemeTag);
        contents.put("theme_info", mThemeInfo);
        contents.put("type", mThemeType);
        contents.put("extra", mExtraInfo);
        contents.put("theme_id", mThemeId);
        contents.put("status", mStatus);

    }

    /**
     * Leaves every field at its default, null or zero, until onInitFromCursor or direct writes to
     * the public fields set it.
     */
    public CreationRecord() {
    }


    public String getCreationId() {
        return mCreationId;
    }

    public String getThemeTag() {
        return mThemeTag;
    }

    public String getThemeInfo() {
        return mThemeInfo;
    }

    public int getThemeType() {
        return mThemeType;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * extraInfo is the only field with a setter; the others change only through the public fields,
     * the full constructor or a cursor read.
     */
    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public String getThemeId() {
        return mThemeId;
    }

    public int getStatus() {
        return mStatus;
    }
}
