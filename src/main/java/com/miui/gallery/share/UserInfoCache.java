package com.miui.gallery.share;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;

/**
 * The cloud users that the share pages show, by account id: the rows of the provider's userInfo table.
 */
public class UserInfoCache extends DBCache<String, UserInfo> {
    public static final Uri URI = GalleryContract.AUTHORITY_URI.buildUpon().appendPath("userInfo").build();

    private static volatile UserInfoCache sInstance;

    private UserInfoCache() {
    }

    public static UserInfoCache getInstance() {
        if (sInstance == null) {
            synchronized (UserInfoCache.class) {
                if (sInstance == null) {
                    UserInfoCache cache = new UserInfoCache();
                    cache.initAndRegistBlocked();
                    sInstance = cache;
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getTag() {
        return "UserInfoCache";
    }

    @Override
    public Uri getUri() {
        return URI;
    }

    @Override
    public String newKey(Cursor cursor) {
        return UserInfo.fromCursor(cursor).getUserId();
    }

    @Override
    public UserInfo newValue(Cursor cursor) {
        return UserInfo.fromCursor(cursor);
    }

    /** The name to show for an account: its user's display name, or the id itself while the user is unknown. */
    public String getDisplayUserName(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return userId;
        }
        UserInfo info = getValue(userId);
        return info == null ? userId : info.getDisplayName();
    }
}
