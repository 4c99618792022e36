package com.miui.gallery.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseFileUtils;
import com.miui.gallery.util.StorageUtils;
import com.miui.gallery.util.ThreadUtils;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.specialtype.SpecialTypeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One media item as the photo page, the pickers and the share and edit paths see it: its id and key, its files
 * (original, thumbnail, micro thumbnail), type, size, dimensions and the facts that decide what may be done with
 * it. The setters return the item so that a loader can bind it in one chain.
 */
public class BaseDataItem implements Serializable {
    protected long mKey;
    protected String mServerId;
    protected String mFilePath;
    protected String mThumbPath;
    protected String mMicroPath;
    protected String mMimeType;
    protected String mTitle;
    protected String mLocation;
    protected String mDescription;
    protected String mExifModel;
    protected String mSpecialFlags;
    protected long mSpecialTypeFlags;
    protected int mWidth;
    protected int mHeight;
    protected int mOrientation;
    protected long mSize;
    protected int mDuration;
    protected long mCreateTime;
    protected boolean mIsSecret;
    protected byte[] mSecretKey;
    protected boolean mHasFace;
    protected boolean mXdrSupport;
    protected com.miui.gallery.ui.photoPage.hdr.HdrMessage mHdrMessage;
    protected boolean mIsWatermarked;
    protected boolean mIsScreenshot;
    protected long mSupportOperations;
    protected long mSupportOperationsType;
    protected List<BaseDataItem> mBurstGroup;
    protected boolean mIsTimeBurst;

    public long getKey() {
        return mKey;
    }

    public BaseDataItem setKey(long key) {
        mKey = key;
        return this;
    }

    /** The item's id is its key: the media row's _id. */
    public long getItemId() {
        return mKey;
    }

    public String getServerId() {
        return mServerId;
    }

    public BaseDataItem setServerId(String serverId) {
        mServerId = serverId;
        return this;
    }

    public String getOriginalPath() {
        return mFilePath;
    }

    public String getOriginFile() {
        return mFilePath;
    }

    public BaseDataItem setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public String getThumnailPath() {
        return mThumbPath;
    }

    public String getThumbnailFile() {
        return mThumbPath;
    }

    public BaseDataItem setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
        return this;
    }

    public String getMicroPath() {
        return mMicroPath;
    }

    public String getMicroThumbnailFile() {
        return mMicroPath;
    }

    public BaseDataItem setMicroPath(String microPath) {
        mMicroPath = microPath;
        return this;
    }

    /** The best file there is to show: the original, else the thumbnail, else the micro thumbnail. */
    public String getPathDisplayBetter() {
        if (!TextUtils.isEmpty(mFilePath)) {
            return mFilePath;
        }
        return !TextUtils.isEmpty(mThumbPath) ? mThumbPath : mMicroPath;
    }

    /** The size of the file that {@link #getPathDisplayBetter()} names: the original's size, else that file's length. */
    public long getDisplayBetterFileSize() {
        String path = getPathDisplayBetter();
        if (TextUtils.isEmpty(path)) {
            return 0L;
        }
        if (path.equals(mFilePath) && mSize > 0) {
            return mSize;
        }
        return new File(path).length();
    }

    /** The uri to download the item's files by; an item that the cloud does not hold has none. */
    public Uri getDownloadUri() {
        return null;
    }

    public boolean checkOriginalFileExist() {
        return !TextUtils.isEmpty(mFilePath) && new File(mFilePath).exists();
    }

    public String getMimeType() {
        return mMimeType;
    }

    public BaseDataItem setMimeType(String mimeType) {
        mMimeType = mimeType;
        return this;
    }

    public boolean isVideo() {
        return BaseFileMimeUtil.isVideoFromMimeType(mMimeType);
    }

    public boolean isGif() {
        return BaseFileMimeUtil.isGifFromMimeType(mMimeType);
    }

    public boolean isRaw() {
        return BaseFileMimeUtil.isRawFromMimeType(mMimeType);
    }

    /** The file name without its extension, or the title that the loader set. */
    public String getTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        return TextUtils.isEmpty(getPathDisplayBetter()) ? null : BaseFileUtils.getFileTitle(getPathDisplayBetter());
    }

    public BaseDataItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    /** The title that the photo page's top bar shows: the item's date, or its title when it has no time. */
    public String getViewTitle(android.content.Context context) {
        if (getCreateTime() <= 0) {
            return getTitle();
        }
        return android.text.format.DateUtils.formatDateTime(context, getCreateTime(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR);
    }

    /** The second line of the top bar: the item's time of day, none without a time. */
    public String getViewSubTitle(android.content.Context context) {
        if (getCreateTime() <= 0) {
            return null;
        }
        return android.text.format.DateUtils.formatDateTime(context, getCreateTime(), android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }

    public String getLocation() {
        return mLocation;
    }

    public BaseDataItem setLocation(String location) {
        mLocation = location;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseDataItem setDescription(String description) {
        mDescription = description;
        return this;
    }

    /** What accessibility reads for the item: its title and, where known, its place. */
    public String getContentDescription(Context context) {
        String title = getTitle();
        return TextUtils.isEmpty(mLocation) ? title : title + ", " + mLocation;
    }

    public String getExifModel() {
        return mExifModel;
    }

    public BaseDataItem setExifModel(String exifModel) {
        mExifModel = exifModel;
        return this;
    }

    /** The special types of the item as the media table keeps them (a list of type ids). */
    public String getSpecialFlags() {
        return mSpecialFlags;
    }

    public BaseDataItem setSpecialFlags(String specialFlags) {
        mSpecialFlags = specialFlags;
        return this;
    }

    public long getSpecialTypeFlags() {
        return mSpecialTypeFlags;
    }

    public BaseDataItem setSpecialTypeFlags(long specialTypeFlags) {
        mSpecialTypeFlags = specialTypeFlags;
        return this;
    }

    /** The types that the file was recognized as, kept in the new string form (":1001:1003:"). */
    public BaseDataItem setSpecialTypeFlags(java.util.Set<Integer> specialTypes) {
        mSpecialFlags = com.miui.gallery.util.specialtype.SpecialTypeHelper.convertToString(specialTypes);
        return this;
    }

    /** Whether the item's special types are known (old flags or the new string form). */
    public boolean isSpecialTypeRecognized() {
        return mSpecialTypeFlags != 0 || !android.text.TextUtils.isEmpty(mSpecialFlags);
    }

    /** The water mask (bright region) that the HDR display reads, once parsed from the description or the file. */
    public com.miui.gallery.ui.photoPage.hdr.HdrMessage getHdrMessage() {
        return mHdrMessage;
    }

    public BaseDataItem setHdrMessage(com.miui.gallery.ui.photoPage.hdr.HdrMessage hdrMessage) {
        mHdrMessage = hdrMessage;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public BaseDataItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public int getHeight() {
        return mHeight;
    }

    public BaseDataItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public BaseDataItem setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public long getSize() {
        return mSize;
    }

    public BaseDataItem setSize(long size) {
        mSize = size;
        return this;
    }

    /** Seconds of a video, 0 for an image. */
    public int getDuration() {
        return mDuration;
    }

    public BaseDataItem setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public BaseDataItem setCreateTime(long createTime) {
        mCreateTime = createTime;
        return this;
    }

    /** A motion photo: its special type flags hold one of the motion photo types (1006, 1071, 1073). */
    public boolean isMotionPhoto() {
        Set<Integer> types = SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags);
        return types.contains(1006) || types.contains(1071) || types.contains(1073);
    }

    /** The camera's own motion photo (type 1006), which every media editor can edit. */
    public boolean isMotionPhotoFromCamera() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1006);
    }

    /** Another maker's motion photo (type 1071), which newer media editors edit. */
    public boolean isMotionPhotoThirdParty() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1071);
    }

    /** A motion photo in the Google format (type 1073), which newer media editors edit. */
    public boolean isGoogleMotionPhoto() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1073);
    }

    /** A burst (its shots stand as one) or a secret item can't be renamed. */
    public boolean isUnSupportRename() {
        return isBurstItem() || isSecret();
    }

    /** Rename is shown for an item with a file of its own. */
    public boolean canShowRename() {
        return !TextUtils.isEmpty(mFilePath);
    }

    /** A video of 8K: its longer side is at least 7680 pixels. */
    public boolean is8KVideo() {
        return isVideo() && Math.max(mWidth, mHeight) >= 7680;
    }

    public boolean isSecret() {
        return mIsSecret;
    }

    /** The key a secret item's files are encrypted with; null for other items. */
    public byte[] getSecretKey() {
        return mSecretKey;
    }

    public BaseDataItem setSecretKey(byte[] secretKey) {
        mSecretKey = secretKey;
        return this;
    }

    /** Whether the item is synced with the cloud (only a cloud row can be). */
    public boolean isSynced() {
        return false;
    }

    public BaseDataItem setSecret(boolean secret) {
        mIsSecret = secret;
        return this;
    }

    public boolean hasFace() {
        return mHasFace;
    }

    public BaseDataItem setHasFace(boolean hasFace) {
        mHasFace = hasFace;
        return this;
    }

    public boolean isXdrSupport() {
        return mXdrSupport;
    }

    public BaseDataItem setXdrSupport(boolean xdrSupport) {
        mXdrSupport = xdrSupport;
        return this;
    }

    public boolean isWatermarked() {
        return mIsWatermarked;
    }

    public boolean isScreenshot() {
        return mIsScreenshot;
    }

    public long getSupportOperations() {
        return mSupportOperations;
    }

    public void setmSupportOperationsType(long supportOperationsType) {
        mSupportOperationsType = supportOperationsType;
    }

    /** The items of the burst that this item stands for; empty for a single shot. */
    public List<BaseDataItem> getBurstGroup() {
        return mBurstGroup == null ? new ArrayList<>() : mBurstGroup;
    }

    public BaseDataItem setBurstGroup(List<BaseDataItem> burstGroup) {
        mBurstGroup = burstGroup;
        return this;
    }

    /** A photo of a document: its special type flags hold the document type (1013). */
    public boolean isDocPhoto() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1013);
    }

    /** A portrait photo: its special type flags hold the portrait type (1008). */
    public boolean isPhotoPortrait() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1008);
    }

    /** A video with subtitles: its special type flags hold the type that VideoPlayManager edits subtitles for (1015). */
    public boolean isSupportSubtitle() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1015);
    }

    /** A video with tags: its special type flags hold the type that VideoPlayManager views tags for (1016). */
    public boolean isSupportTags() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1016);
    }

    /** A Dolby Vision video: its special type flags hold the Dolby record type (1058). */
    public boolean isDolbyVideo() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1058);
    }

    /** A cine look video: its special type flags hold the cine look record type (1063). */
    public boolean isCinelookVideo() {
        return SpecialTypeHelper.mergeSpecialTypeFlags(mSpecialTypeFlags, mSpecialFlags).contains(1063);
    }

    /*
     * The kinds below have no special type id in this build's type table (AlbumConstants.MedidTypeScene,
     * SpecialTypeConstant), so no item is read as one of them.
     */

    public boolean isHdr10VideoRecognized() {
        return false;
    }

    public boolean isMovieVideo() {
        return false;
    }

    public boolean hasAIModeTypes() {
        return false;
    }

    public boolean isHdrPhotoRecognized() {
        return false;
    }

    /** A photo that the media editor saved with its edit steps (its re-edit points). */
    public boolean isReEditPhoto() {
        return false;
    }

    public boolean isBurstItem() {
        return mBurstGroup != null && !mBurstGroup.isEmpty();
    }

    public boolean isTimeBurstItem() {
        return isBurstItem() && mIsTimeBurst;
    }

    public int getBurstCount() {
        return mBurstGroup == null ? 0 : mBurstGroup.size();
    }

    /** Hears where {@link #save} put the item's copy: its path, or null when nothing was saved. */
    public interface OnSaveListener {
        void onSaved(String path);
    }

    /**
     * Saves a copy of the item (its file, else what its uri reads) into the camera folder of the prior storage under
     * its own name (a number added where that name is taken) and scans the copy in; off the main thread, the listener
     * hears the result on it.
     */
    public void save(Context context, OnSaveListener listener) {
        Context appContext = context.getApplicationContext();
        ThreadUtils.postOnBackgroundThread(() -> {
            String saved = saveCopy(appContext);
            if (listener != null) {
                ThreadManager.runOnMainThread(() -> listener.onSaved(saved));
            }
        });
    }

    private String saveCopy(Context context) {
        String path = getPathDisplayBetter();
        Uri uri = getContentUriForExternal();
        String name = !TextUtils.isEmpty(getTitle()) ? getTitle() : uri != null ? uri.getLastPathSegment() : null;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // The loaders' titles may be whole file names: the name's own extension first, then the file's, the mime type's.
        String extension = BaseFileUtils.getExtension(name);
        String title = TextUtils.isEmpty(extension) ? name : BaseFileUtils.getFileTitle(name);
        if (TextUtils.isEmpty(extension)) {
            extension = !TextUtils.isEmpty(path) ? BaseFileUtils.getExtension(path)
                    : MimeTypeMap.getSingleton().getExtensionFromMimeType(mMimeType);
        }
        String suffix = TextUtils.isEmpty(extension) ? "" : "." + extension;
        File folder = new File(StorageUtils.getPathInPriorStorage(StorageUtils.LEAF_CAMERA_FILE_PATH));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File target = new File(folder, title + suffix);
        for (int i = 1; target.exists(); i++) {
            target = new File(folder, title + "_" + i + suffix);
        }
        try (InputStream in = !TextUtils.isEmpty(path) && new File(path).isFile() ? new FileInputStream(path)
                : uri != null ? context.getContentResolver().openInputStream(uri) : null;
             OutputStream out = in != null ? new FileOutputStream(target) : null) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
        ScannerEngine.getInstance().scanFile(context, target.getAbsolutePath(), 13);
        return target.getAbsolutePath();
    }

    /** The gallery provider's uri of the item, which other apps are handed. */
    public Uri getContentUriForExternal() {
        return mKey > 0 ? ContentUris.withAppendedId(GalleryContract.Media.URI, mKey) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseDataItem)) {
            return false;
        }
        BaseDataItem other = (BaseDataItem) o;
        return mKey == other.mKey && TextUtils.equals(getPathDisplayBetter(), other.getPathDisplayBetter());
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mKey);
    }
}
