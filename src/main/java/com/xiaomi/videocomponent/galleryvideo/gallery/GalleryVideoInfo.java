/*
 * Holds one gallery video's path, duration, size, frame rate, rotation, type code and HDR, real-8K
 * and codec details, copied from a VideoInfo, from another instance or out of a Parcel. Each type
 * check compares the single type code with one TYPE_ constant, so at most one of them holds; the
 * 4K-30fps, HDR and special-codec checks read other fields instead. supportFrame is never taken
 * from VideoInfo, so callers set it through its setter after construction.
 */
package com.xiaomi.videocomponent.galleryvideo.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.videocomponent.medialib.mediageneral.VideoGeneral;
import com.xiaomi.videocomponent.medialib.mediainfo.VideoInfo;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * What the gallery's player knows of one video: the retriever's VideoInfo in the form that GalleryState
 * asks. The type codes are the ones that VideoInfo.initType gives.
 */
public class GalleryVideoInfo implements Parcelable {
    /**
     * Checked by equality against type; a code outside 1 to 13, or the default 0, makes every type
     * check false.
     */
    public static final int TYPE_SLOW = 1;
    public static final int TYPE_NEW_960 = 2;
    public static final int TYPE_960 = 3;
    public static final int TYPE_SUBTITLE = 4;
    public static final int TYPE_TAG = 5;
    public static final int TYPE_8K = 6;
    public static final int TYPE_ONLINE = 7;
    public static final int TYPE_480 = 8;
    public static final int TYPE_4K = 9;
    public static final int TYPE_1920 = 10;
    public static final int TYPE_3840 = 11;
    public static final int TYPE_360 = 12;
    public static final int TYPE_CINE_LOOK = 13;

    private String url;
    private long duration;
    private int width;
    private int height;
    private int fps;
    private int rotation;
    private int type;
    private boolean hdr;
    private boolean real8k;
    /**
     * Starts as "" rather than null, yet the VideoInfo constructor copies whatever getVideoCodec
     * returns, which is why isSpecialTypeVideo checks for null.
     */
    private String videoCodec = "";
    private boolean supportFrame;

    public GalleryVideoInfo() {
    }

    /**
     * A null info leaves every field at its default: url null, numbers 0, flags false, codec "".
     */
    public GalleryVideoInfo(VideoInfo info) {
        if (info == null) {
            return;
        }
        url = info.getPath();
        duration = info.getDuration();
        width = info.getVideoWidth();
        height = info.getVideoHeight();
        fps = info.getFps();
        rotation = info.getRotation();
        type = info.getType();
        hdr = info.isHdr();
        real8k = info.isReal8k();
        videoCodec = info.getVideoCodec();
    }

    /**
     * Unlike the VideoInfo constructor, this copies supportFrame too, so a copy keeps a flag set
     * after construction.
     */
    public GalleryVideoInfo(@NonNull GalleryVideoInfo other) {
        // GalleryState copies a videoInfo that unparcelling may have left null.
        if (other == null) {
            return;
        }
        url = other.url;
        duration = other.duration;
        width = other.width;
        height = other.height;
        fps = other.fps;
        rotation = other.rotation;
        type = other.type;
        hdr = other.hdr;
        real8k = other.real8k;
        videoCodec = other.videoCodec;
        supportFrame = other.supportFrame;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * place in both, or every later field is read from the wrong bytes.
     */
    protected GalleryVideoInfo(Parcel in) {
        url = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        fps = in.readInt();
        rotation = in.readInt();
        type = in.readInt();
        // Booleans travel as one byte, 1 or 0; any nonzero byte reads as true.
        hdr = in.readByte() != 0;
        real8k = in.readByte() != 0;
        videoCodec = in.readString();
        supportFrame = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(fps);
        dest.writeInt(rotation);
        dest.writeInt(type);
        dest.writeByte((byte) (hdr ? 1 : 0));
        dest.writeByte((byte) (real8k ? 1 : 0));
        dest.writeString(videoCodec);
        dest.writeByte((byte) (supportFrame ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryVideoInfo> CREATOR = new Creator<GalleryVideoInfo>() {
        @Override
        public GalleryVideoInfo createFromParcel(Parcel in) {
            return new GalleryVideoInfo(in);
        }

        @Override
        public GalleryVideoInfo[] newArray(int size) {
            return new GalleryVideoInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Only duration, width, height and supportFrame can change after construction.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFps() {
        return fps;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isSupportFrame() {
        return supportFrame;
    }

    public void setSupportFrame(boolean supportFrame) {
        this.supportFrame = supportFrame;
    }

    public boolean isSlowVideo() {
        return type == TYPE_SLOW;
    }

    public boolean isNew960Video() {
        return type == TYPE_NEW_960;
    }

    public boolean is960Video() {
        return type == TYPE_960;
    }

    public boolean isSubtitleVideo() {
        return type == TYPE_SUBTITLE;
    }

    public boolean isTagVideo() {
        return type == TYPE_TAG;
    }

    public boolean is8kVideo() {
        return type == TYPE_8K;
    }

    /** An 8K video that the camera marked as real 8K. */
    public boolean isMi8kVideo() {
        return is8kVideo() && real8k;
    }

    public boolean isOnlineVideo() {
        return type == TYPE_ONLINE;
    }

    public boolean is480Video() {
        return type == TYPE_480;
    }

    /**
     * Uses width, height and fps rather than the type code: VideoGeneral judges the size, and fps
     * must be 1 to 30, so an fps of 0 or 60 fails.
     */
    public boolean is4k30FpsVideo() {
        return VideoGeneral.INSTANCE.is4kVideo(width, height) && fps > 0 && fps <= 30;
    }

    public boolean is1920Video() {
        return type == TYPE_1920;
    }

    public boolean is3840Video() {
        return type == TYPE_3840;
    }

    public boolean isVideo360() {
        return type == TYPE_360;
    }

    public boolean isVideoCineLook() {
        return type == TYPE_CINE_LOOK;
    }

    public boolean isHdrVideo() {
        return hdr;
    }

    /** A video whose codec the player cannot take frames from (VideoInfo.SPECIAL_TYPE_VIDEO_DECODE_FORMAT). */
    public boolean isSpecialTypeVideo() {
        // The codec is lowercased before the lookup, so "ABC" and "abc" give the same answer; the
        // list is rebuilt from the array on every call.
        return videoCodec != null && Arrays.asList(VideoInfo.Companion.getSPECIAL_TYPE_VIDEO_DECODE_FORMAT())
                .contains(videoCodec.toLowerCase());
    }

    @Override
    public String toString() {
        return "GalleryVideoInfo{url=" + url + ", duration=" + duration + ", width=" + width + ", height="
                + height + ", fps=" + fps + ", rotation=" + rotation + ", type=" + type + ", hdr=" + hdr
                + ", supportFrame=" + supportFrame + '}';
    }
}
