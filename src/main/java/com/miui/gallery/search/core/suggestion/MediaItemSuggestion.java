package com.miui.gallery.search.core.suggestion;

/**
 * A suggestion that stands for one media item (or one burst group of items), with what the
 * result grid shows of it.
 */
public class MediaItemSuggestion extends BaseSuggestion {
    private long mFileSize;
    private String mMimeType;
    private long mDuration;
    private int mMediaWidth;
    private int mMediaHeight;
    private long mCreateTime;
    private String mLocation;
    /**
     * The media id that shows for a burst group; empty for a single item.
     */
    private String mCoverMediaId;
    /**
     * The ids of a burst group's media, joined with ','.
     */
    private String mAllMedia;
    public boolean burst;
    public boolean timeBurst;
    public int burstCount;

    /** Whether the result page's multiple choice has this item checked. */
    private boolean mChecked;

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public int getMediaWidth() {
        return mMediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        mMediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mMediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        mMediaHeight = mediaHeight;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getCoverMediaId() {
        return mCoverMediaId;
    }

    public void setCoverMediaId(String coverMediaId) {
        mCoverMediaId = coverMediaId;
    }

    public String getAllMedia() {
        return mAllMedia;
    }

    public void setAllMedia(String allMedia) {
        mAllMedia = allMedia;
    }

    public boolean isBurst() {
        return burst;
    }

    public boolean isTimeBurst() {
        return timeBurst;
    }
}
