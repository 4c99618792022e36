package com.miui.gallery.assistant.model;

import android.text.TextUtils;

import java.util.List;

/**
 * One gallery media item as the assistant's features and the story cards see it: its media id
 * (the cloud table's _id), sha1, the files that show it, and what is known of its type and size.
 * A story card keeps its covers as these items; they are refreshed from the media rows by sha1.
 */
public class MediaFeatureItem {
    private long mId;
    private String mSha1;
    private String mOriginPath;
    private String mThumbnailPath;
    private String mMicroThumbnailPath;
    private String mMimeType;
    private int mOrientation;
    private int mServerType;
    private long mServerId;
    private long mFileSize;
    private long mDateTime;
    private int mWidth;
    private int mHeight;
    private int mLocalFlag;
    private String mDownloadPath;
    private List<PeopleEvent> mPeopleEventResult;
    private List<FaceInfo> mFaceResult;
    private List<MediaScene> mMediaSceneResult;
    private boolean mSceneCalculated;

    public MediaFeatureItem(long id, String sha1, String originPath, String thumbnailPath,
            String microThumbnailPath, String mimeType, int exifOrientation) {
        mId = id;
        mSha1 = sha1;
        mOriginPath = originPath;
        mThumbnailPath = thumbnailPath;
        mMicroThumbnailPath = microThumbnailPath;
        mMimeType = mimeType;
        mOrientation = exifOrientation;
    }

    /**
     * An item read by file path: the path is its original file, serverType says image (1) or
     * video (2) as the cloud table does.
     */
    public MediaFeatureItem(long id, String realPath, int serverType, long size) {
        mId = id;
        mOriginPath = realPath;
        mServerType = serverType;
        mFileSize = size;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getMediaId() {
        return mId;
    }

    public String getSha1() {
        return mSha1;
    }

    public String getOriginPath() {
        return mOriginPath;
    }

    public void setOriginPath(String originPath) {
        mOriginPath = originPath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    public String getMicroThumbnailPath() {
        return mMicroThumbnailPath;
    }

    public void setMicroThumbnailPath(String microThumbnailPath) {
        mMicroThumbnailPath = microThumbnailPath;
    }

    /**
     * The best file that shows the item: the original, else the thumbnail, else the micro
     * thumbnail; null when it has none.
     */
    public String getImagePath() {
        if (!TextUtils.isEmpty(mOriginPath)) {
            return mOriginPath;
        }
        if (!TextUtils.isEmpty(mThumbnailPath)) {
            return mThumbnailPath;
        }
        return TextUtils.isEmpty(mMicroThumbnailPath) ? null : mMicroThumbnailPath;
    }

    /**
     * The file that an analysis fetched for the item (BaseImageTask.getFilePath), if any.
     */
    public void setDownloadPath(String downloadPath) {
        mDownloadPath = downloadPath;
    }

    /**
     * The file that an analysis reads: the one it fetched, else the item's best file.
     */
    public String getGuaranteePath() {
        return !TextUtils.isEmpty(mDownloadPath) ? mDownloadPath : getImagePath();
    }

    /**
     * The faces that the face analysis found in the item.
     */
    public List<FaceInfo> getFaceResult() {
        return mFaceResult;
    }

    public void setFaceResult(List<FaceInfo> faceResult) {
        mFaceResult = faceResult;
    }

    /**
     * The scenes that the scene analysis found in the item.
     */
    public List<MediaScene> getMediaSceneResult() {
        return mMediaSceneResult;
    }

    public void setMediaSceneResult(List<MediaScene> mediaSceneResult) {
        mMediaSceneResult = mediaSceneResult;
    }

    /**
     * Whether the item's scenes were calculated before (then an analysis doesn't tag it again).
     */
    public boolean isSceneCalculated() {
        return mSceneCalculated;
    }

    public void setSceneCalculated(boolean sceneCalculated) {
        mSceneCalculated = sceneCalculated;
    }

    /**
     * The size of the media as its row gives it.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * An image is analysed only with a known width and height.
     */
    public boolean isValidAnalyticScene() {
        return mWidth > 0 && mHeight > 0;
    }

    /**
     * The people events that the face analysis found in the item.
     */
    public List<PeopleEvent> getPeopleEventResult() {
        return mPeopleEventResult;
    }

    public void setPeopleEventResult(List<PeopleEvent> peopleEventResult) {
        mPeopleEventResult = peopleEventResult;
    }

    /**
     * The path that the story pages load and look the cover's segment up by; the same file as
     * {@link #getImagePath()}.
     */
    public String getUri() {
        return getImagePath();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean isVideo() {
        return mServerType == 2 || (mMimeType != null && mMimeType.startsWith("video/"));
    }

    public boolean isImage() {
        return mServerType == 1 || (mMimeType != null && mMimeType.startsWith("image/"));
    }

    public long getServerId() {
        return mServerId;
    }

    public void setServerId(long serverId) {
        mServerId = serverId;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The cloud table's localFlag of the media row; 0 is a synced row.
     */
    public int getLocalFlag() {
        return mLocalFlag;
    }
}
