/*
 * Keeps a lookup of server albums that cannot be modified, keyed by server id and holding each
 * album's name. The protected no-argument constructor seeds two fixed entries, ids 1 and 2, while
 * from() builds the set from a JSON array of objects carrying "serverId" and "name". Callers then
 * resolve a name by id or test whether a name matches any entry, ignoring case.
 */
package com.miui.gallery.util;

import android.text.TextUtils;
import android.util.LongSparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUnmodifyAlbums {
    private static final String DEFAULT_SERVER_CAMERA_ALBUM_NAME = "untitled";
    private static final String DEFAULT_SERVER_SCREENSHOT_ALBUM_NAME = "snapshot";
    private static final String JSON_KEY_ALBUM_NAME = "name";
    private static final String JSON_KEY_SERVER_ID = "serverId";
    /**
     * Keyed by server id, so a later entry with the same id replaces the earlier one.
     */
    private LongSparseArray<UnmodifyAlbumInfo> mUnmodifyAlbums = new LongSparseArray<>();

    public static class UnmodifyAlbumInfo {
        private String mName;
        private long mServerId;

        protected UnmodifyAlbumInfo(long serverId, String name) {
            this.mServerId = serverId;
            this.mName = name;
        }

        public long getServerId() {
            return this.mServerId;
        }

        public String getName() {
            return this.mName;
        }
    }

    protected ServerUnmodifyAlbums() {
        reset();
        this.mUnmodifyAlbums.put(1, new UnmodifyAlbumInfo(1, DEFAULT_SERVER_CAMERA_ALBUM_NAME));
        this.mUnmodifyAlbums.put(2, new UnmodifyAlbumInfo(2, DEFAULT_SERVER_SCREENSHOT_ALBUM_NAME));
    }

    private ServerUnmodifyAlbums(JSONArray serviceUnmodifyAlbums) {
        reset();
        int len = serviceUnmodifyAlbums.length();
        for (int i = 0; i < len; i++) {
            // A malformed element, such as one that is not an object or lacks either key, is
            // logged and skipped while the rest still load, so the set can end up empty.
            try {
                JSONObject elem = serviceUnmodifyAlbums.getJSONObject(i);
                long serverId = elem.getLong(JSON_KEY_SERVER_ID);
                UnmodifyAlbumInfo info = new UnmodifyAlbumInfo(serverId, elem.getString(JSON_KEY_ALBUM_NAME));
                this.mUnmodifyAlbums.put(serverId, info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null array, so callers must check before use.
     */
    protected static ServerUnmodifyAlbums from(JSONArray serviceUnmodifyAlbums) {
        return serviceUnmodifyAlbums == null ? null : new ServerUnmodifyAlbums(serviceUnmodifyAlbums);
    }

    private void reset() {
        this.mUnmodifyAlbums.clear();
    }

    public String getServerAlbumName(long serverId) {
        UnmodifyAlbumInfo info = this.mUnmodifyAlbums.get(serverId);
        if (info != null) {
            return info.getName();
        }
        // Null means the id is not in the set.
        return null;
    }

    public boolean containsName(String serverAlbumName) {
        // An empty name counts as contained.
        if (TextUtils.isEmpty(serverAlbumName)) {
            return true;
        }
        int len = this.mUnmodifyAlbums.size();
        for (int i = 0; i < len; i++) {
            // Linear scan over every entry, so "Snapshot" matches the default "snapshot".
            if (serverAlbumName.equalsIgnoreCase(this.mUnmodifyAlbums.valueAt(i).getName())) {
                return true;
            }
        }
        return false;
    }
}
