/*
 * Holds per-video metadata on top of MediaInfo's path and duration, derives one numeric type code
 * from it, and serializes it as an Android Parcelable. Callers first fill in dimensions, fps,
 * captureFps, videoTrack and the feature flags, then call initType. initType overwrites type in a
 * fixed order, so later checks win. setOnLineVideo also writes type directly. The Parcel
 * constructor and writeToParcel must keep the same field order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.xiaomi.videocomponent.medialib.mediainfo

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.miui.medialib.mediainfo.MediaInfo
import com.xiaomi.videocomponent.framework.utils.TxtUtils
import com.xiaomi.videocomponent.framework.utils.VideoLogUtils
import com.xiaomi.videocomponent.medialib.mediageneral.VideoGeneral
import com.xiaomi.videocomponent.medialib.mediaretriever.MediaExtractorUtils
import kotlin.math.roundToInt

class VideoInfo(path: String, duration: Long) : MediaInfo(path, duration), Parcelable {
    /**
     * Private so that it changes only through setOnLineVideo, which also updates type.
     */
    private var isOnLineVideo = false
    var isReal8k = false
    var videoWidth = 0
    var videoHeight = 0
    var videoDuration: Long = 0
    var rotation = 0
    /**
     * Stays 30 until setFps receives a non-null rate.
     */
    var fps = 30
        private set
    /**
     * Starts at 0 and changes only through setOnLineVideo, initType or the Parcel constructor.
     */
    var type = 0
        private set
    var trackCount = 0
    var isMiMovie = false
    var isLogVideo = false
    var isTagVideo = false
    var isSubtitleVideo = false
    var isHdr = false
    var date = ""
    var market = ""
    var captureFps = ""
    var videoTrack = ""
    var videoCodec = ""
    var audioCodec = ""
    var isVideo360 = false
    var isCineLook = false

    fun setOnLineVideo(onLineVideo: Boolean) {
        isOnLineVideo = onLineVideo
        // Setting true forces type 7 at once. Setting false leaves type unchanged.
        if (isOnLineVideo) {
            type = 7
        }
    }

    /**
     * A null rate keeps the previous fps. Otherwise the string is parsed as a float and rounded,
     * so "29.97" becomes 30 and "119.88" becomes 120. A non-numeric string makes toFloat throw
     * NumberFormatException.
     */
    fun setFps(frameRate: String?) {
        if (frameRate == null) {
            return
        }
        fps = frameRate.toFloat().roundToInt()
    }

    /**
     * No branch resets type, so if nothing matches, the earlier value stays (0, or 7 after
     * setOnLineVideo). Each matching branch overwrites the one before it.
     */
    fun initType() {
        if (VideoGeneral.is4kVideo(videoWidth, videoHeight)) {
            type = 9
        }
        // Above 100 fps the extractor result decides: 1 gives type 1 and 2 gives type 9. Any other
        // result keeps the current value, for example 9 from the 4K check.
        if (fps > 100) {
            when(MediaExtractorUtils.VideoFrameRateFormat(path)){
                1->{ type = 1
                }
                2-> { type = 9}
                else ->{}
            }
        }
        // captureFps is compared as an exact string. "960" gives 3, and the next check raises it
        // to 2 when videoTrack is non-empty.
        if ("960".equals(captureFps)) {
            type = 3
        }

        if ("960".equals(captureFps) && !TxtUtils.isEmpty(videoTrack)) {
            type = 2
        }

        if ("480".equals(captureFps) && !TextUtils.isEmpty(videoTrack)) {
            type = 8
        }

        if ("1920".equals(captureFps) && !TextUtils.isEmpty(videoTrack)) {
            type = 10
        }
        if ("3840".equals(captureFps) && !TextUtils.isEmpty(videoTrack)) {
            type = 11
        }
        // These flags override every capture-rate type. Because of their order, cine look beats
        // 360, 360 beats tag, and tag beats subtitle.
        if (isSubtitleVideo) {
            type = 4
        }
        if (isTagVideo) {
            type = 5
        }
        if (isVideo360) {
            type = 12
        }
        if (isCineLook) {
            type = 13
        }
        // Runs last, so 8K wins even over isCineLook. A tagged 8K video instead keeps what the
        // earlier checks set, for example 5, or 12 if it is also 360.
        if (VideoGeneral.is8kVideo(videoWidth, videoHeight) && !isTagVideo) {
            type = 6
        }
        VideoLogUtils.d("VideoInfo", "initType type:$type")
    }

    /**
     * 判断视频信息是否有效
     *
     * @return 时长与宽高均大于0时有效
     */
    val isValid: Boolean
        get() = duration > 0 && videoWidth > 0 && videoHeight > 0

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null path becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "", parcel.readLong()
    ) {
        videoWidth = parcel.readInt()
        videoHeight = parcel.readInt()
        videoDuration = parcel.readLong()
        rotation = parcel.readInt()
        fps = parcel.readInt()
        type = parcel.readInt()
        trackCount = parcel.readInt()
        isMiMovie = parcel.readByte().toInt() != 0
        isLogVideo = parcel.readByte().toInt() != 0
        isTagVideo = parcel.readByte().toInt() != 0
        isSubtitleVideo = parcel.readByte().toInt() != 0
        isHdr = parcel.readByte().toInt() != 0
        // setOnLineVideo runs after type has been read, so a restored online video always ends up
        // with type 7.
        setOnLineVideo(parcel.readByte().toInt() != 0)
        date = parcel.readString() ?: ""
        market = parcel.readString() ?: ""
        captureFps = parcel.readString() ?: ""
        videoTrack = parcel.readString() ?: ""
        videoCodec = parcel.readString() ?: ""
        audioCodec = parcel.readString() ?: ""
        isVideo360 = parcel.readByte().toInt() != 0
        isCineLook = parcel.readByte().toInt() != 0
        isReal8k = parcel.readByte().toInt() != 0
    }

    /**
     * Booleans are written as bytes 1 or 0. Any new field must be added at the same position here
     * and in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeInt(videoWidth)
        parcel.writeInt(videoHeight)
        parcel.writeLong(videoDuration)
        parcel.writeInt(rotation)
        parcel.writeInt(fps)
        parcel.writeInt(type)
        parcel.writeInt(trackCount)
        parcel.writeByte(if (isMiMovie) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isLogVideo) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isTagVideo) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isSubtitleVideo) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isHdr) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isOnLineVideo) 1.toByte() else 0.toByte())
        parcel.writeString(date)
        parcel.writeString(market)
        parcel.writeString(captureFps)
        parcel.writeString(videoTrack)
        parcel.writeString(videoCodec)
        parcel.writeString(audioCodec)
        parcel.writeByte(if (isVideo360) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isCineLook) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isReal8k) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * path, duration and isReal8k are not included in this text.
     */
    override fun toString(): String {
        return "VideoInfo(" + "videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", videoDuration=" + videoDuration + ", rotation=" + rotation + ", fps=" + fps + ", type=" + type + ", trackCount=" + trackCount + ", isMiMovie=" + isMiMovie + ", isLogVideo=" + isLogVideo + ", isTagVideo=" + isTagVideo + ", isSubtitleVideo=" + isSubtitleVideo + ", isHdr=" + isHdr + ", isOnLineVideo=" + isOnLineVideo + ", date='" + date + '\'' + ", market='" + market + '\'' + ", captureFps='" + captureFps + '\'' + ", videoTrack='" + videoTrack + '\'' + ", videoCodec='" + videoCodec + '\'' + ", audioCodec='" + audioCodec + '\'' + ", isVideo360='" + isVideo360 + '\'' + ", isCineLook='" + isCineLook + '\'' + ')'
    }

    companion object {
        val SPECIAL_TYPE_VIDEO_DECODE_FORMAT = arrayOf("av1")

        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = object : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(parcel: Parcel): VideoInfo {
                return VideoInfo(parcel)
            }

            override fun newArray(size: Int): Array<VideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
