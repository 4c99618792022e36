package com.miui.gallery.model.dto;

import com.miui.gallery.ui.album.main.utils.splitgroup.AlbumSplitGroupHelper;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.utils.HomeInfoUtils;

import java.io.Serializable;

/**
 * One album as the album pages, pickers and the pinned and featured pages show it: a row of the album table
 * (or of the provider's album cache) with its kind, counts and cover. The static checks tell an album's kind from
 * its local id, server id, attributes or path alone.
 */
public class Album implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /** The pages hand albums to each other in intents and bundles as parcelables: an album parcels as its serialized form. */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return (Album) in.readSerializable();
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /** Server ids of the system albums (1..1000 are reserved for them). */
    public static final String SERVER_ID_CAMERA = "1";
    public static final String SERVER_ID_SCREENSHOTS = "2";
    public static final String SERVER_ID_SECRET = "1000";

    /** Local ids of the virtual albums that the album page adds to the album table's rows. */
    public static final long ALBUM_ID_ALL_PHOTOS = 2147483647L;
    public static final long ALBUM_ID_OTHER_ALBUMS = 2147483646L;
    public static final long ALBUM_ID_VIDEO = 2147483645L;
    public static final long ALBUM_ID_FAVORITES = 2147483644L;
    public static final long ALBUM_ID_SCREENSHOTS_RECORDERS = 2147483643L;
    public static final long ALBUM_ID_CARD_LICENSE = 2147483642L;
    public static final long ALBUM_ID_TRASH = 2147483641L;
    public static final long ALBUM_ID_RUBBISH = 2147483640L;
    /** Local ids of the albums that others share with the user start here; the owner's share albums are real rows. */
    public static final long OTHER_SHARE_ALBUM_ID_BASE = 4000000000L;
    /** Local ids of the owner's share albums as the share pages name them. */
    public static final long OWNER_SHARE_ALBUM_ID_BASE = 3000000000L;
    /** The camera album's local id. */
    public static final long ALBUM_ID_CAMERA = 1L;
    /** The screenshots album's local id. */
    public static final long ALBUM_ID_SCREENSHOTS = 2L;

    /** Bits of the album's attributes column. */
    public static final long ATTR_AUTO_UPLOAD = 1L;
    public static final long ATTR_SHOW_IN_PHOTOS_TAB = 4L;
    public static final long ATTR_HIDDEN = 16L;
    public static final long ATTR_SHOW_IN_OTHER_ALBUMS = 64L;
    public static final long ATTR_MANUAL_RENAME_RESTRICTED = 512L;
    public static final long ATTR_RUBBISH = 2048L;

    public static final String PATH_SCREENSHOTS = "DCIM/Screenshots";
    public static final String PATH_NEW_SCREENSHOTS = "Pictures/Screenshots";
    public static final String PATH_SCREEN_RECORDER = "DCIM/ScreenRecorder";
    public static final String PATH_USER_CREATE_PREFIX = "MIUI/Gallery/cloud/owner";

    private long mAlbumId;
    private String mAlbumName;
    private String mServerId;
    private long mAttributes;
    private int mPhotoCount;
    /** The bytes that the album's media take. */
    private long mAlbumSize;
    private long mCoverId;
    private String mCoverPath;
    private String mCoverSha1;
    private String mLocalPath;
    private long mDateTaken;
    private long mDateModified;
    private long mSortPosition;
    private String mSortInfo;
    private String mPeopleId;
    private String mBabyInfo;
    private String mThumbnailInfoOfBaby;
    private String mShareInfo;
    private boolean mManualSetCover;
    private boolean mImmutable;
    private boolean mIsShowScreenshot;
    private boolean mDeleted;
    private String mAlbumSystemAlbumResort;

    public Album() {
    }

    public Album(long albumId) {
        mAlbumId = albumId;
    }

    /** Reads the columns that the cursor has; the others keep their defaults. */
    public static Album fromCursor(Cursor cursor) {
        Album album = new Album();
        album.mAlbumId = getLong(cursor, "_id", 0L);
        album.mAlbumName = getString(cursor, "name", getString(cursor, "album_name", null));
        album.mServerId = getString(cursor, "serverId", getString(cursor, "server_id", null));
        album.mAttributes = getLong(cursor, "attributes", 0L);
        album.mPhotoCount = (int) getLong(cursor, "media_count", getLong(cursor, "count", 0L));
        album.mCoverId = getLong(cursor, "cover_id", 0L);
        album.mCoverPath = getString(cursor, "cover_path", null);
        album.mCoverSha1 = getString(cursor, "cover_sha1", null);
        album.mLocalPath = getString(cursor, "localPath", getString(cursor, "local_path", null));
        album.mDateTaken = getLong(cursor, "dateTaken", getLong(cursor, "cover_date_taken", 0L));
        album.mDateModified = getLong(cursor, "dateModified", getLong(cursor, "date_modified", 0L));
        album.mSortPosition = getLong(cursor, "sortBy", getLong(cursor, "sort_position", 0L));
        album.mPeopleId = getString(cursor, "peopleId", null);
        album.mBabyInfo = getString(cursor, "babyInfoJson", getString(cursor, "baby_info", null));
        album.mThumbnailInfoOfBaby = getString(cursor, "thumbnail_info_of_baby", null);
        album.mShareInfo = getString(cursor, "sharerInfo", null);
        album.mImmutable = getLong(cursor, "immutable", 0L) != 0;
        album.mManualSetCover = getLong(cursor, "is_manual_set_cover", 0L) != 0;
        return album;
    }

    private static long getLong(Cursor cursor, String column, long def) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getLong(index);
    }

    private static String getString(Cursor cursor, String column, String def) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? def : cursor.getString(index);
    }

    /** The content uri of a cover media item, or null when there is none. */
    public static Uri getCoverUri(long coverId) {
        return coverId > 0 ? ContentUris.withAppendedId(GalleryContract.Media.URI, coverId) : null;
    }

    /** The cover's media uri; a cover is a media row whatever its sync state. */
    public static Uri getCoverUri(int syncState, long coverId) {
        return getCoverUri(coverId);
    }

    // Kinds told from the local id.

    public static boolean isAllPhotosAlbum(long albumId) {
        return albumId == ALBUM_ID_ALL_PHOTOS;
    }

    public static boolean isOtherAlbums(long albumId) {
        return albumId == ALBUM_ID_OTHER_ALBUMS;
    }

    public static boolean isVideoAlbum(long albumId) {
        return albumId == ALBUM_ID_VIDEO;
    }

    public static boolean isFavoritesAlbum(long albumId) {
        return albumId == ALBUM_ID_FAVORITES;
    }

    public static boolean isScreenshotsRecorders(long albumId) {
        return albumId == ALBUM_ID_SCREENSHOTS_RECORDERS;
    }

    public static boolean isCardLicenseAlbum(long albumId) {
        return albumId == ALBUM_ID_CARD_LICENSE;
    }

    public static boolean isTrashAlbums(long albumId) {
        return albumId == ALBUM_ID_TRASH;
    }

    /** The albums that the album page adds and that have no row of their own. */
    public static boolean isVirtualAlbum(long albumId) {
        return albumId >= ALBUM_ID_RUBBISH && albumId <= ALBUM_ID_ALL_PHOTOS;
    }

    public static boolean isOtherShareAlbum(long albumId) {
        return albumId >= OTHER_SHARE_ALBUM_ID_BASE;
    }

    public static boolean isShareAlbum(long albumId) {
        return albumId >= OWNER_SHARE_ALBUM_ID_BASE;
    }

    public static boolean isCameraAlbum(long albumId) {
        return albumId == ALBUM_ID_CAMERA;
    }

    public static boolean isCameraAlbum(String serverId) {
        return SERVER_ID_CAMERA.equals(serverId);
    }

    public static boolean isScreenshotsAlbum(long albumId) {
        return albumId == ALBUM_ID_SCREENSHOTS;
    }

    public static boolean isScreenshotsAlbum(String serverId) {
        return SERVER_ID_SCREENSHOTS.equals(serverId);
    }

    // Kinds told from the server id.

    public static boolean isSystemAlbum(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return false;
        }
        for (Long id : GalleryContract.Album.ALL_SYSTEM_ALBUM_SERVER_IDS) {
            if (String.valueOf(id).equals(serverId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSystemAlbum(long localId) {
        return localId == ALBUM_ID_CAMERA || localId == ALBUM_ID_SCREENSHOTS;
    }

    /** An album that a home of the account shows on its devices (the home's album, HomeInfoUtils). */
    public static boolean isHomeAlbum(String serverId) {
        return HomeInfoUtils.Companion.isHomeAlbum(serverId);
    }

    // Kinds told from the attributes.

    public static boolean isHiddenAlbum(long attributes) {
        return (attributes & ATTR_HIDDEN) != 0;
    }

    public static boolean isRubbishAlbum(long attributes) {
        return (attributes & ATTR_RUBBISH) != 0;
    }

    // Kinds told from the path.

    public static boolean isScreenRecorderAlbum(String directoryPath) {
        return PATH_SCREEN_RECORDER.equalsIgnoreCase(directoryPath);
    }

    public static boolean isNewScreenShotsAlbum(String directoryPath) {
        return PATH_NEW_SCREENSHOTS.equalsIgnoreCase(directoryPath);
    }

    /** Albums that the user made are kept under the gallery's own folder; the cover path lies inside it. */
    public static boolean isUserCreateAlbum(String path) {
        return path != null && path.toLowerCase().contains(PATH_USER_CREATE_PREFIX.toLowerCase());
    }

    /** A baby album has its people id and baby info. */
    public static boolean isBabyAlbum(long albumId, String babyInfo, String peopleId) {
        return !TextUtils.isEmpty(babyInfo) && !TextUtils.isEmpty(peopleId);
    }

    // Instance forms.

    public long getAlbumId() {
        return mAlbumId;
    }

    public long getId() {
        return mAlbumId;
    }

    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    /** The name shown: the given name, or the folder's name when the album has none. */
    public String getDisplayedAlbumName() {
        if (!TextUtils.isEmpty(mAlbumName)) {
            return mAlbumName;
        }
        if (!TextUtils.isEmpty(mLocalPath)) {
            int slash = mLocalPath.lastIndexOf('/');
            return slash >= 0 ? mLocalPath.substring(slash + 1) : mLocalPath;
        }
        return "";
    }

    public String getServerId() {
        return mServerId;
    }

    public String getAlbumServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    public long getAttributes() {
        return mAttributes;
    }

    public void setAttributes(long attributes) {
        mAttributes = attributes;
    }

    public int getPhotoCount() {
        return mPhotoCount;
    }

    public long getAlbumSize() {
        return mAlbumSize;
    }

    public void setAlbumSize(long albumSize) {
        mAlbumSize = albumSize;
    }

    public void setPhotoCount(int photoCount) {
        mPhotoCount = photoCount;
    }

    public long getCoverId() {
        return mCoverId;
    }

    public void setCoverId(long coverId) {
        mCoverId = coverId;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getCoverSha1() {
        return mCoverSha1;
    }

    public Uri getCoverUri() {
        return getCoverUri(mCoverId);
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getDirectoryPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public void setDateTaken(long dateTaken) {
        mDateTaken = dateTaken;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public void setDateModified(long dateModified) {
        mDateModified = dateModified;
    }

    public long getSortPosition() {
        return mSortPosition;
    }

    public String getSortInfo() {
        return mSortInfo;
    }

    public void setSortInfo(String sortInfo) {
        mSortInfo = sortInfo;
    }

    /** The album's sort info: what was set on it (a virtual album's kept info), else its row's sort position. */
    public String getAlbumSortInfo() {
        return mSortInfo != null ? mSortInfo : String.valueOf(mSortPosition);
    }

    /** The position of the sort info (the album lists' custom order). */
    public double getAlbumSortPosition() {
        return AlbumSplitGroupHelper.getSortPosition(getAlbumSortInfo());
    }

    public String getPeopleId() {
        return mPeopleId;
    }

    public String getBabyInfo() {
        return mBabyInfo;
    }

    public String getThumbnailInfoOfBaby() {
        return mThumbnailInfoOfBaby;
    }

    public String getShareInfo() {
        return mShareInfo;
    }

    public boolean isManualSetCover() {
        return mManualSetCover;
    }

    public boolean isImmutable() {
        return mImmutable;
    }

    public boolean albumUnwriteable() {
        return mImmutable;
    }

    public boolean isShowScreenshot() {
        return mIsShowScreenshot;
    }

    public void setIsShowScreenshot(boolean show) {
        mIsShowScreenshot = show;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public String getAlbumSystemAlbumResort() {
        return mAlbumSystemAlbumResort;
    }

    public void setAlbumSystemAlbumResort(String resort) {
        mAlbumSystemAlbumResort = resort;
    }

    public boolean isAllPhotosAlbum() {
        return isAllPhotosAlbum(mAlbumId);
    }

    public boolean isOtherAlbums() {
        return isOtherAlbums(mAlbumId);
    }

    public boolean isVideoAlbum() {
        return isVideoAlbum(mAlbumId);
    }

    public boolean isFavoritesAlbum() {
        return isFavoritesAlbum(mAlbumId);
    }

    public boolean isScreenshotsRecorders() {
        return isScreenshotsRecorders(mAlbumId);
    }

    public boolean isCardLicenseAlbum() {
        return isCardLicenseAlbum(mAlbumId);
    }

    public boolean isTrashAlbums() {
        return isTrashAlbums(mAlbumId);
    }

    public boolean isVirtualAlbum() {
        return isVirtualAlbum(mAlbumId);
    }

    public boolean isShareAlbum() {
        return isShareAlbum(mAlbumId);
    }

    public boolean isOtherShareAlbum() {
        return isOtherShareAlbum(mAlbumId);
    }

    public boolean isOwnerShareAlbum() {
        return isShareAlbum(mAlbumId) && !isOtherShareAlbum(mAlbumId);
    }

    /** An album that the owner chose to share and whose sharing has not started yet. */
    public boolean isToBeSharedAlbum() {
        return false;
    }

    public boolean isShareToDevice() {
        return false;
    }

    public boolean isCameraAlbum() {
        return isCameraAlbum(mServerId) || isCameraAlbum(mAlbumId);
    }

    public boolean isScreenshotsAlbum() {
        return isScreenshotsAlbum(mServerId) || isScreenshotsAlbum(mAlbumId);
    }

    public boolean isScreenRecorderAlbum() {
        return isScreenRecorderAlbum(mLocalPath);
    }

    public boolean isNewScreenShotsAlbum() {
        return isNewScreenShotsAlbum(mLocalPath);
    }

    public boolean isSystemAlbum() {
        return isSystemAlbum(mServerId);
    }

    public boolean isHomeAlbum() {
        return isHomeAlbum(mServerId);
    }

    public boolean isHiddenAlbum() {
        return isHiddenAlbum(mAttributes);
    }

    public boolean isRubbishAlbum() {
        return isRubbishAlbum(mAttributes);
    }

    public boolean isAutoUploadedAlbum() {
        return (mAttributes & ATTR_AUTO_UPLOAD) != 0;
    }

    public boolean isManualRenameRestricted() {
        return (mAttributes & ATTR_MANUAL_RENAME_RESTRICTED) != 0;
    }

    public boolean isUserCreateAlbum() {
        return isUserCreateAlbum(mLocalPath);
    }

    public boolean isBabyAlbum() {
        return isBabyAlbum(mAlbumId, mBabyInfo, mPeopleId);
    }

    /** What an album holds beyond its place: the AI creations' folder is a creative album, any other a normal one. */
    public enum AlbumType {
        NORMAL,
        CREATIVE
    }

    public AlbumType getAlbumType() {
        return mLocalPath != null
                && mLocalPath.equalsIgnoreCase(com.miui.gallery.storage.constants.StorageConstants.RELATIVE_DIRECTORY_AI_CREATIVE)
                ? AlbumType.CREATIVE : AlbumType.NORMAL;
    }

    /** The album's extra JSON ({@link ExtraInfo}): its baby info, the face group it follows, the baby's thumbnail info. */
    public String getExtraJson() {
        try {
            return new org.json.JSONObject()
                    .put("babyInfoJson", mBabyInfo)
                    .put("peopleId", mPeopleId)
                    .put("thumbnailInfo", mThumbnailInfoOfBaby)
                    .toString();
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        return mAlbumId == ((Album) o).mAlbumId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mAlbumId);
    }

    @Override
    public String toString() {
        return "Album{id=" + mAlbumId + ", name=" + mAlbumName + ", serverId=" + mServerId + ", count=" + mPhotoCount
                + "}";
    }

    /**
     * The album row's extra JSON (column extra): the baby album's info (babyInfoJson), the face group it follows
     * (peopleId) and the baby's thumbnail info (thumbnailInfo).
     */
    public static class ExtraInfo implements Serializable {
        private final String mBabyInfoJson;
        private final String mPeopleId;
        private final String mThumbnailInfo;

        public ExtraInfo(String babyInfoJson, String peopleId, String thumbnailInfo) {
            mBabyInfoJson = babyInfoJson;
            mPeopleId = peopleId;
            mThumbnailInfo = thumbnailInfo;
        }

        public String getBabyInfoJson() {
            return mBabyInfoJson;
        }

        public String getPeopleId() {
            return mPeopleId;
        }

        public String getThumbnailInfo() {
            return mThumbnailInfo;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /** The covers that the album's grid shows (its newest media), when the page asked for them; not parcelled. */
    private transient java.util.List<BaseAlbumCover> mBaseAlbumCovers;

    public java.util.List<BaseAlbumCover> getBaseAlbumCovers() {
        return mBaseAlbumCovers;
    }

    public void setBaseAlbumCovers(java.util.List<BaseAlbumCover> baseAlbumCovers) {
        mBaseAlbumCovers = baseAlbumCovers;
    }
}
