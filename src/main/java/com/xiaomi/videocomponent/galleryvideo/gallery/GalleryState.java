/*
 * Holds what the gallery needs to play one video: the source URL and paths, title texts, display
 * and orientation settings, playback speed, where playback started from, encryption data and a
 * nested video-info object. Most media queries, such as slow motion, HDR, 8K or 360, delegate to
 * that video-info object and return false or 0 when it is null. Instances come from a Builder, are
 * copied field by field by a copy constructor, and cross component boundaries as a Parcelable
 * whose read and write orders must stay in step.
 */
package com.xiaomi.videocomponent.galleryvideo.gallery;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.videocomponent.framework.utils.VideoFormatCheck;

/**
 * 播放一个Video所需要的信息都存在这里。
 */
public class GalleryState implements Parcelable {
    public String url;
    // 是否在解锁后才开始播放
    public boolean startWhenLocked;
    public String title; // 视屏标题
    public String subtitle; // 视屏子标题
    public String location; // 视屏位置
    // 隐藏和显示标题栏
    public boolean actionBarVisible;
    // 视频信息
    public GalleryVideoInfo videoInfo = new GalleryVideoInfo();
    // 是否加密
    public boolean isSecret;
    public int height;  // 记录界面尺寸
    public boolean isPreview;
    public boolean isMute;
    public String onlineVideoThumbPath;
    // 记录初始速度
    public float initPlaySpeed = 1.0f;
    public int smallGalleryScreenOrientation;
    public int bigGalleryScreenOrientation;
    // 记录从哪里进入的视频播放
    public int fromPlace;
    public String request_from_camera;
    public String mPlayId;
    public String mMediaInfo;
    public int mExtraInfo;
    public long mClickTime;
    public boolean mCirculateStatus;
    public String videoPath;
    public boolean isLockOrientation;
    public String mAirplayUri;
    public boolean mIsOnlineEncrypt = false;
    /**
     * The fixed sizes of 32 and 16 bytes matter, because the parcel constructor reads into these
     * arrays in place and Parcel.readByteArray throws if the written length differs.
     */
    public byte[] mEncryptRecordKey = new byte[32];
    public byte[] mEncryptRecordIV = new byte[16];
    /**
     * Starts as an empty string rather than null, because toString calls length() on it.
     */
    public String mPostMeta = "";
    public int mShowBottomSheetStyle;

    public String getUrl() {
        return url;
    }

    public GalleryVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public boolean isMi8kVideo() {
        // Each query of this form is null-safe: a state whose videoInfo is null answers false.
        return videoInfo != null && videoInfo.isMi8kVideo();
    }

    public boolean isHdrVideo() {
        return videoInfo != null && videoInfo.isHdrVideo();
    }

    public boolean isTagVideo() {
        return videoInfo != null && videoInfo.isTagVideo();
    }

    /**
     * True if any of the six slow-motion variants matches, so a state without video info gives
     * false.
     */
    public boolean isAllSlowVideo() {
        return isSlowVideo()
                || isNew960Video()
                || is960Video()
                || is480Video()
                || is1920Video()
                || is3840Video();
    }

    public boolean isSlowVideo() {
        return videoInfo != null && videoInfo.isSlowVideo();
    }

    public boolean is480Video() {
        return videoInfo != null && videoInfo.is480Video();
    }

    public boolean isVideo360() {
        return videoInfo != null && videoInfo.isVideo360();
    }

    public boolean isVideoCineLook() {
        return videoInfo != null && videoInfo.isVideoCineLook();
    }

    public boolean is1920Video() {
        return videoInfo != null && videoInfo.is1920Video();
    }

    public boolean is3840Video() {
        return videoInfo != null && videoInfo.is3840Video();
    }

    public boolean isOnlineVideo() {
        return videoInfo != null && videoInfo.isOnlineVideo();
    }

    /**
     * Unlike the null-checked queries, this method and supportSnapshot use videoInfo directly, so
     * they need a non-null videoInfo.
     */
    public boolean isOnlySupportPlay() {
        return VideoFormatCheck.onlySupportPlay(videoInfo.getUrl());
    }

    /**
     * Requires isMi8kVideo to be true while both isHdrVideo and isOnlineVideo are false.
     */
    public boolean supportSnapshot() {
        return videoInfo.isMi8kVideo() && !videoInfo.isHdrVideo() && !videoInfo.isOnlineVideo();
    }

    public boolean is8kVideo() {
        return videoInfo != null && videoInfo.is8kVideo();
    }

    public boolean isSpecialTypeVideo() {
        return videoInfo != null && videoInfo.isSpecialTypeVideo();
    }

    public boolean is4k30FpsVideo() {
        return videoInfo != null && videoInfo.is4k30FpsVideo();
    }

    public boolean is960Video() {
        return videoInfo != null && videoInfo.is960Video();
    }

    public boolean isNew960Video() {
        return videoInfo != null && videoInfo.isNew960Video();
    }

    public boolean isSubtitleVideo() {
        return videoInfo != null && videoInfo.isSubtitleVideo();
    }

    /**
     * These getters return 0 when videoInfo is null, so a missing info object looks the same as a
     * real zero.
     */
    public long getDuration() {
        return videoInfo == null ? 0 : videoInfo.getDuration();
    }

    public int getFps() {
        return videoInfo == null ? 0 : videoInfo.getFps();
    }

    public int getRotation() {
        return videoInfo == null ? 0 : videoInfo.getRotation();
    }


    public int getVideoHeight() {
        return videoInfo == null ? 0 : videoInfo.getHeight();
    }

    public int getVideoWidth() {
        return videoInfo == null ? 0 : videoInfo.getWidth();
    }

    /**
     * Scales a speed relative to 30 fps: speed 1.0 at fps 120 gives 1.0 * 30/120 = 0.25, and at 30
     * fps the speed is unchanged. When getFps() returns 0, including when videoInfo is null, the
     * float division yields Infinity instead of throwing.
     */
    public float getSlowPlaySpeed(float speed) {
        return speed * (30.0F / getFps());
    }

    /**
     * Leaves every field at its declared default; Builder.build fills it in afterwards.
     */
    public GalleryState() {
    }

    /**
     * Copies only the fields assigned here. The orientations, video path, lock orientation, play
     * id, click time, media info, extra info, circulate status and Airplay URI keep their declared
     * defaults. videoInfo is rebuilt through a new GalleryVideoInfo, but the key and IV arrays are
     * shared with the source, so writing into one state's arrays changes the other state too.
     */
    public GalleryState(GalleryState state) {
        this.url = state.url;
        this.title = state.title;
        this.subtitle = state.subtitle;
        this.location = state.location;
        this.actionBarVisible = state.actionBarVisible;
        this.startWhenLocked = state.startWhenLocked;
        this.isSecret = state.isSecret;
        this.height = state.height;
        this.isMute = state.isMute;

        this.videoInfo = new GalleryVideoInfo(state.videoInfo);
        this.fromPlace = state.fromPlace;
        this.request_from_camera = state.request_from_camera;
        this.isPreview = state.isPreview;
        this.onlineVideoThumbPath = state.onlineVideoThumbPath;
        this.initPlaySpeed = state.initPlaySpeed;
        mIsOnlineEncrypt = state.mIsOnlineEncrypt;
        mEncryptRecordKey = state.mEncryptRecordKey;
        mEncryptRecordIV = state.mEncryptRecordIV;
        mPostMeta = state.mPostMeta;
        mShowBottomSheetStyle = state.mShowBottomSheetStyle;
    }

    /**
     * The field order must match writeToParcel exactly, because a mismatch shifts every later
     * read.
     */
    public GalleryState(Parcel in) {
        url = in.readString();
        startWhenLocked = in.readByte() != 0;
        title = in.readString();
        subtitle = in.readString();
        location = in.readString();
        actionBarVisible = in.readByte() != 0;
        // Finds the nested creator through the current thread's context class loader, and gives
        // null if the writer wrote null.
        videoInfo = in.readParcelable(Thread.currentThread().getContextClassLoader());
        isSecret = in.readByte() != 0;
        height = in.readInt();
        isPreview = in.readByte() != 0;
        isMute = in.readByte() != 0;
        onlineVideoThumbPath = in.readString();
        initPlaySpeed = in.readFloat();
        smallGalleryScreenOrientation = in.readInt();
        bigGalleryScreenOrientation = in.readInt();
        fromPlace = in.readInt();
        request_from_camera = in.readString();
        videoPath = in.readString();
        mAirplayUri = in.readString();
        mIsOnlineEncrypt = in.readByte() != 0;
        // Fills the preallocated arrays instead of replacing them.
        in.readByteArray(mEncryptRecordKey);
        in.readByteArray(mEncryptRecordIV);
        mPostMeta = in.readString();
        mShowBottomSheetStyle = in.readInt();
    }

    /**
     * Prints the post-meta length rather than its contents and leaves out the key and IV. It
     * throws a NullPointerException if mPostMeta has become null, for example after a null string
     * was read from a parcel.
     */
    @Override
    public String toString() {
        return "GalleryState{" +
                "url='" + url + '\'' +
                ", startWhenLocked=" + startWhenLocked +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", location='" + location + '\'' +
                ", actionBarVisible=" + actionBarVisible +
                ", videoInfo=" + videoInfo +
                ", isSecret=" + isSecret +
                ", height=" + height +
                ", isPreview=" + isPreview + 
                ", isMute=" + isMute +
                ", onlineVideoThumbPath='" + onlineVideoThumbPath + '\'' +
                ", initPlaySpeed=" + initPlaySpeed +
                ", smallGalleryScreenOrientation=" + smallGalleryScreenOrientation +
                ", bigGalleryScreenOrientation=" + bigGalleryScreenOrientation +
                ", fromPlace=" + fromPlace +
                ", request_from_camera=" + request_from_camera +
                ", galleryCirculateStatus=" + mCirculateStatus +
                ", videoPath=" + videoPath +
                ", isLockOrientation=" + isLockOrientation +
                ", mIsOnlineEncrypt=" + mIsOnlineEncrypt +
                ", mPostMeta length =" + mPostMeta.length() +
                ", mShowBottomSheetStyle=" + mShowBottomSheetStyle + 
                '}';
    }

    public String getPlayId() {
        return mPlayId;
    }

    public void setPlayId(String playId) {
        this.mPlayId = playId;
    }

    public int getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(int extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (startWhenLocked ? 1 : 0));
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(location);
        dest.writeByte((byte) (actionBarVisible ? 1 : 0));
        // The nested parcelable is written with flags 0 rather than the caller's flags.
        dest.writeParcelable(videoInfo, 0);
        dest.writeByte((byte) (isSecret ? 1 : 0));
        dest.writeInt(height);
        dest.writeByte((byte) (isPreview  ? 1 : 0));
        dest.writeByte((byte) (isMute ? 1 : 0));
        dest.writeString(onlineVideoThumbPath);
        dest.writeFloat(initPlaySpeed);
        dest.writeInt(smallGalleryScreenOrientation);
        dest.writeInt(bigGalleryScreenOrientation);
        dest.writeInt(fromPlace);
        dest.writeString(request_from_camera);
        dest.writeString(videoPath);
        dest.writeString(mAirplayUri);
        dest.writeByte((byte) (mIsOnlineEncrypt ? 1 : 0));
        dest.writeByteArray(mEncryptRecordKey);
        dest.writeByteArray(mEncryptRecordIV);
        dest.writeString(mPostMeta);
        dest.writeInt(mShowBottomSheetStyle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryState> CREATOR = new Creator<GalleryState>() {
        @Override
        public GalleryState createFromParcel(Parcel in) {
            return new GalleryState(in);
        }

        @Override
        public GalleryState[] newArray(int size) {
            return new GalleryState[size];
        }
    };

    /**
     * Collects values through chained setters or public fields; fields with no setter, such as
     * title, height or playId, are assigned directly before build().
     */
    public static class Builder {
        public String url;
        public boolean actionBarVisible;
        public String title;
        public String subtitle;
        public String location;
        public boolean startWhenLocked;
        public GalleryVideoInfo videoInfo;
        public boolean isSecret;

        public int height;
        public boolean isPreview;
        public boolean isMute;
        public String onlineVideoThumbPath;
        public float initPlaySpeed;
        public String videoPath;
        public int smallGalleryScreenOrientation;
        public int bigGalleryScreenOrientation;
        public int fromPlace;
        public String request_from_camera;
        public boolean isLockOrientation;
        public long clickTime;
        public String playId;
        public String mediaInfo;
        public int extraInfo;
        public boolean circulateStatus;
        public String airplayUri;

        /**
         * Most of these assignments repeat Java defaults. The ones that matter are initPlaySpeed
         * 1.0, which would otherwise be 0, the portrait orientations and a non-null video info.
         */
        public Builder() {
            actionBarVisible = false;
            startWhenLocked = false;
            isSecret = false;
            isPreview = false;
            isMute = false;
            initPlaySpeed = 1.0f;
            smallGalleryScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            bigGalleryScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            isLockOrientation = false;
            videoInfo = new GalleryVideoInfo();
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder location(String location) {
            this.location = location;
            return this;
        }

        public Builder videoInfo(GalleryVideoInfo videoInfo) {
            this.videoInfo = videoInfo;
            return this;
        }

        public Builder secret(boolean isSecret) {
            this.isSecret = isSecret;
            return this;
        }

        public Builder preview(boolean isPreview) {
            this.isPreview = isPreview;
            return this;
        }

        public Builder mute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }

        public Builder onlineVideoThumbPath(String onlineVideoThumbPath) {
            this.onlineVideoThumbPath = onlineVideoThumbPath;
            return this;
        }

        public Builder videoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder fromPlace(int fromPlace) {
            this.fromPlace = fromPlace;
            return this;
        }

        public Builder requestFromCamera(String reqestFromCamera) {
            this.request_from_camera = reqestFromCamera;
            return this;
        }

        /**
         * Creates a fresh state and copies every builder field into it; the encryption fields,
         * post meta and bottom-sheet style have no builder field and keep their declared defaults.
         */
        public GalleryState build() {
            GalleryState state = new GalleryState();

            state.url = this.url;
            state.startWhenLocked = this.startWhenLocked;
            state.title = this.title;
            state.subtitle = this.subtitle;
            state.location = this.location;
            state.actionBarVisible = this.actionBarVisible;
            // A null videoInfo, for example from videoInfo(null), is replaced by an empty one so
            // that the state's queries have an object to delegate to.
            state.videoInfo = this.videoInfo == null ?  new GalleryVideoInfo() : this.videoInfo;
            state.isSecret = this.isSecret;
            state.height = this.height;
            state.isPreview = this.isPreview;
            state.isMute = this.isMute;
            state.onlineVideoThumbPath = this.onlineVideoThumbPath;
            state.initPlaySpeed = this.initPlaySpeed;
            state.videoPath = this.videoPath;
            state.smallGalleryScreenOrientation = this.smallGalleryScreenOrientation;
            state.bigGalleryScreenOrientation = this.bigGalleryScreenOrientation;
            state.fromPlace = this.fromPlace;
            state.request_from_camera = this.request_from_camera;
            state.isLockOrientation = this.isLockOrientation;
            state.mClickTime = this.clickTime;
            state.mPlayId = this.playId;
            state.mMediaInfo = this.mediaInfo;
            state.mExtraInfo = this.extraInfo;
            state.mCirculateStatus = this.circulateStatus;
            state.mAirplayUri = this.airplayUri;

            return state;
        }
    }
}
