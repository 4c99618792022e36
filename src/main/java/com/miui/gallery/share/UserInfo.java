package com.miui.gallery.share;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * A cloud user as the share pages show them (written from its callers): the account id, the alias the owner gave,
 * the account's nickname and its avatar URLs (full size and 150 px). A row of the userInfo table.
 */
public class UserInfo {
    private final String mUserId;
    private String mAliasNick;
    private String mMiliaoNick;
    private String mMiliaoIconUrl;
    private String mMiliaoIconUrl150;
    private String mMiliaoIconOrig;
    private String mUserShareStatus;
    private String mInviteType;

    public UserInfo(String userId) {
        mUserId = userId;
    }

    /** A row of the userInfo table, read by column name (provider.deprecated.UserInfoColumns). */
    public static UserInfo fromCursor(Cursor cursor) {
        UserInfo info = new UserInfo(getString(cursor, "user_id"));
        info.mAliasNick = getString(cursor, "alias_nick");
        info.mMiliaoNick = getString(cursor, "miliao_nick");
        info.mMiliaoIconUrl = getString(cursor, "miliao_icon_url");
        info.mMiliaoIconUrl150 = getString(cursor, "miliaoIconUrl150");
        info.mMiliaoIconOrig = getString(cursor, "miliaoIconOrig");
        return info;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAliasNick() {
        return mAliasNick;
    }

    public void setAliasNick(String aliasNick) {
        mAliasNick = aliasNick;
    }

    public String getMiliaoNick() {
        return mMiliaoNick;
    }

    public void setMiliaoNick(String miliaoNick) {
        mMiliaoNick = miliaoNick;
    }

    public String getMiliaoIconUrl() {
        return mMiliaoIconUrl;
    }

    public void setMiliaoIconUrl(String miliaoIconUrl) {
        mMiliaoIconUrl = miliaoIconUrl;
    }

    /** The 150 px avatar, the full-size one when there is none. */
    public String getMiliaoIconUrl150() {
        return TextUtils.isEmpty(mMiliaoIconUrl150) ? mMiliaoIconUrl : mMiliaoIconUrl150;
    }

    public void setMiliaoIconUrl150(String miliaoIconUrl150) {
        mMiliaoIconUrl150 = miliaoIconUrl150;
    }

    /** The avatar at its original size, the full-size one when there is none. */
    public String getMiliaoIconOrig() {
        return TextUtils.isEmpty(mMiliaoIconOrig) ? mMiliaoIconUrl : mMiliaoIconOrig;
    }

    public void setMiliaoIconOrig(String miliaoIconOrig) {
        mMiliaoIconOrig = miliaoIconOrig;
    }

    /** The user's state in the family share (as the server gives it). */
    public String getUserShareStatus() {
        return mUserShareStatus;
    }

    public void setUserShareStatus(String userShareStatus) {
        mUserShareStatus = userShareStatus;
    }

    /** How the user was invited (as the server gives it). */
    public String getInviteType() {
        return mInviteType;
    }

    public void setInviteType(String inviteType) {
        mInviteType = inviteType;
    }

    /** The alias when there is one, else the nickname, else the account id. */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(mAliasNick)) {
            return mAliasNick;
        }
        if (!TextUtils.isEmpty(mMiliaoNick)) {
            return mMiliaoNick;
        }
        return mUserId;
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + mUserId + ", nick=" + mMiliaoNick + "}";
    }
}
