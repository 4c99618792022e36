/*
 * Holds one story media row, read by column index from a cursor laid out as StoryAlbumAdapter's
 * projection. The constructor needs the cursor already positioned on such a row. Most fields are
 * fixed at construction, while the file paths, favorite mark and score can change afterwards.
 * getUri and getBetterUri choose among the original, thumbnail and micro files in different
 * orders. The three comparators order lists by score, creation time or duration.
 */
package com.miui.gallery.biz.story.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.biz.story.StoryAlbumAdapter;
import com.miui.gallery.card.model.BaseMedia;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * A media item of a story card, read from a row of {@link StoryAlbumAdapter#PROJECTION} (or its cloud twin): its
 * id, sha1, files, type, size, times, place and favorite mark, sync state, dimensions, special types (burst, ...)
 * and the score that the media features give it.
 */
public class MediaInfo extends BaseMedia implements Serializable {
    /**
     * Pinned, so serialized MediaInfo objects stay readable as long as the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private final long mId;
    private final String mSha1;
    private String mFilePath;
    private String mThumbPath;
    private final String mMicroPath;
    private final String mMimeType;
    private final long mSize;
    private final long mCreateTime;
    private final long mDuration;
    private final String mLocation;
    private boolean mIsFavorite;
    private final int mSyncState;
    private final int mWidth;
    private final int mHeight;
    private final int mOrientation;
    private final int mServerType;
    /**
     * Filled from the newer flags column; being a HashSet, it holds each type once.
     */
    private final HashSet<Integer> mSpecialTypeFlags;
    /**
     * Not part of the cursor row, so it stays 0.0 until setScore is called; under ScoreComparator
     * an unscored item therefore sorts after any positively scored one.
     */
    private double mScore;

    /**
     * Every value is read by index, so the columns must follow StoryAlbumAdapter's projection
     * order; a cursor still before its first row or after its last makes these reads fail.
     */
    public MediaInfo(Cursor cursor) {
        mId = cursor.getLong(StoryAlbumAdapter.COLUMN_ID);
        mSha1 = cursor.getString(StoryAlbumAdapter.COLUMN_SHA1);
        mFilePath = cursor.getString(StoryAlbumAdapter.COLUMN_LOCAL_FILE);
        mThumbPath = cursor.getString(StoryAlbumAdapter.COLUMN_THUMBNAIL_FILE);
        mMicroPath = cursor.getString(StoryAlbumAdapter.COLUMN_MICRO_THUMBNAIL_FILE);
        mMimeType = cursor.getString(StoryAlbumAdapter.COLUMN_MIME_TYPE);
        mSize = cursor.getLong(StoryAlbumAdapter.COLUMN_SIZE);
        mCreateTime = cursor.getLong(StoryAlbumAdapter.COLUMN_CREATE_TIME);
        mDuration = cursor.getLong(StoryAlbumAdapter.COLUMN_DURATION);
        mLocation = cursor.getString(StoryAlbumAdapter.COLUMN_LOCATION);
        // Any positive value counts as favorite; 0 or a negative value does not.
        mIsFavorite = cursor.getInt(StoryAlbumAdapter.COLUMN_IS_FAVORITE) > 0;
        mSyncState = cursor.getInt(StoryAlbumAdapter.COLUMN_SYNC_STATE);
        mWidth = cursor.getInt(StoryAlbumAdapter.COLUMN_WIDTH);
        mHeight = cursor.getInt(StoryAlbumAdapter.COLUMN_HEIGHT);
        mOrientation = cursor.getInt(StoryAlbumAdapter.COLUMN_ORIENTATION);
        mServerType = cursor.getInt(StoryAlbumAdapter.COLUMN_SERVER_TYPE);
        mSpecialTypeFlags = parseSpecialTypeFlags(cursor.getString(StoryAlbumAdapter.COLUMN_SPECIAL_TYPE_FLAGS_NEW));
    }

    /** The special types of a media row, stored as ":1001:1007:" (empty tokens and non-numbers skipped). */
    private static HashSet<Integer> parseSpecialTypeFlags(String flags) {
        HashSet<Integer> result = new HashSet<>();
        // A null or empty column gives an empty set, never null.
        if (TextUtils.isEmpty(flags)) {
            return result;
        }
        // Example: ":1001:1007:" splits into "", "1001" and "1007", because String.split drops the
        // trailing empty token, giving {1001, 1007}. A token such as "abc", or a blank one that
        // trims to "", fails parseInt and is skipped. A repeated number is kept once.
        for (String token : flags.split(":")) {
            if (!TextUtils.isEmpty(token)) {
                try {
                    result.add(Integer.parseInt(token.trim()));
                } catch (NumberFormatException ignored) {
                    // not a type
                }
            }
        }
        return result;
    }

    public long getId() {
        return mId;
    }

    public String getSha1() {
        return mSha1;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    @Override
    public String getKey() {
        // The sha1 is the key here, while getItemId gives the row id; two rows sharing a sha1
        // share a key.
        return mSha1;
    }

    @Override
    public long getItemId() {
        return mId;
    }

    public String getMicroPath() {
        return mMicroPath;
    }

    /** The file to show: the thumbnail, else the original, else the micro thumbnail; "" when there is none. */
    @Override
    public String getUri() {
        // Prefers the thumbnail over the original, the reverse of getBetterUri, and only this
        // method falls back to the micro thumbnail.
        if (!TextUtils.isEmpty(mThumbPath)) {
            return mThumbPath;
        }
        if (!TextUtils.isEmpty(mFilePath)) {
            return mFilePath;
        }
        return mMicroPath == null ? "" : mMicroPath;
    }

    /** The clearest file: the original, else the thumbnail; null when neither is there. */
    public String getBetterUri() {
        if (!TextUtils.isEmpty(mFilePath)) {
            return mFilePath;
        }
        // An empty thumbnail path becomes null, and the micro thumbnail is never used here.
        return TextUtils.isEmpty(mThumbPath) ? null : mThumbPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public long getSize() {
        return mSize;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public String getLocation() {
        return mLocation;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }

    public int getSyncState() {
        return mSyncState;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public Set<Integer> getSpecialTypeFlags() {
        // Returns the set itself, not a copy, so changes made through it reach this item.
        return mSpecialTypeFlags;
    }

    public boolean isVideo() {
        return mServerType == 2;
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        mScore = score;
    }

    /** The best scored first. */
    public static class ScoreComparator implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo o1, MediaInfo o2) {
            // Passing o2 before o1 makes the order descending.
            return Double.compare(o2.mScore, o1.mScore);
        }
    }

    /** The earliest taken first. */
    public static class TimeComparator implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo o1, MediaInfo o2) {
            // Long.compare cannot overflow the way subtracting far-apart times could; equal times
            // compare as 0, so a stable sort keeps their input order.
            return Long.compare(o1.mCreateTime, o2.mCreateTime);
        }
    }

    /** The longest first. */
    public static class DurationComparator implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo o1, MediaInfo o2) {
            // Passing o2 before o1 puts longer durations first, and Long.compare avoids overflow
            // from subtraction.
            return Long.compare(o2.mDuration, o1.mDuration);
        }
    }
}
