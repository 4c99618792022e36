/*
 * Maps one person image entry to a database row through the Entity base class, keyed by image
 * token and people id. getTableColumns declares the eight columns, onInitFromCursor reads them by
 * name and onConvertToContents writes them back, so any new field must be added to all three. The
 * accessors wrap the public fields, and some of them use names that differ from the field or
 * column they touch. IMAGE_CREATE_FAIL_STATUS lists state values that callers can test against the
 * stored state.
 */
package com.miui.gallery.ai.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.gallery.dao.base.Entity;
import com.miui.gallery.dao.base.TableColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonImage extends Entity {

    public String mImageToken;
    public String mPeopleId;
    public String mImagePeopleName;
    public int mState;
    public String mMediaIds;
    public String mAvatar;
    public String mAvatarLists;
    /**
     * Unlike the other fields, this one has no m prefix; it is stored in the "extras" column.
     */
    public String extras;

    public PersonImage() {
    }


    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws, though set can still
     * replace an element. Membership of getStatus() in this list is how callers can tell these
     * specific state codes apart.
     */
    public static List<Integer> IMAGE_CREATE_FAIL_STATUS = Arrays.asList(12, 13, 14, 15, 113);


    @Override
    public List<TableColumn> getTableColumns() {
        List<TableColumn> ret = new ArrayList<>();
        addColumn(ret, "image_token", "TEXT");
        addColumn(ret, "people_id", "TEXT");
        addColumn(ret, "image_people_name", "TEXT");
        addColumn(ret, "state", "INTEGER");
        addColumn(ret, "media_ids", "TEXT");
        addColumn(ret, "avatar", "TEXT");
        addColumn(ret, "avatar_lists", "TEXT");
        addColumn(ret, "extras", "TEXT");
        return ret;
    }

    @Override
    public void onInitFromCursor(Cursor cursor) {
        mImageToken = Entity.getString(cursor, "image_token");
        mPeopleId = Entity.getString(cursor, "people_id");
        mImagePeopleName = Entity.getString(cursor, "image_people_name");
        mState = Entity.getInt(cursor, "state");
        mMediaIds = Entity.getString(cursor, "media_ids");
        mAvatar = Entity.getString(cursor, "avatar");
        mAvatarLists = Entity.getString(cursor, "avatar_lists");
        extras = Entity.getString(cursor, "extras");
    }

    @Override
    public void onConvertToContents(ContentValues contents) {
        contents.put("image_token", mImageToken);
        contents.put("people_id", mPeopleId);
        contents.put("image_people_name", mImagePeopleName);
        contents.put("state", mState);
        contents.put("media_ids", mMediaIds);
        contents.put("avatar", mAvatar);
        contents.put("avatar_lists", mAvatarLists);
        contents.put("extras", extras);
    }

    public String getImageToken() {
        return mImageToken;
    }

    public void setImageToken(String imageToken) {
        mImageToken = imageToken;
    }

    public String getPeopleId() {
        return mPeopleId;
    }

    public void setPeopleId(String peopleId) {
        mPeopleId = peopleId;
    }

    public String getImagePeopleName() {
        return mImagePeopleName;
    }

    public void setImagePeopleName(String imagePeopleName) {
        mImagePeopleName = imagePeopleName;
    }

    /**
     * Returns mState, the value stored in the "state" column, despite the status name.
     */
    public int getStatus() {
        return mState;
    }

    /**
     * Writes mState, which onConvertToContents stores under "state".
     */
    public void setStatus(int status) {
        mState = status;
    }

    public String getMediaIds() {
        return mMediaIds;
    }

    public void setMediaIds(String mediaIds) {
        mMediaIds = mediaIds;
    }

    /**
     * Returns mAvatar, the "avatar" column, not a separate name field.
     */
    public String getAvatarName() {
        return mAvatar;
    }

    public void setAvatarName(String avatarName) {
        mAvatar = avatarName;
    }

    /**
     * mAvatarLists has a setter but no getter; it is read back only through the public field.
     */
    public void setAvatarLists(String avatarLists) {
        mAvatarLists = avatarLists;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
