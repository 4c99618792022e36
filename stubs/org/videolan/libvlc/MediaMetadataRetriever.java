// Stand-in for the vendor's native-backed org.videolan.libvlc.MediaMetadataRetriever (libvlc, loaded with
// System.loadLibrary on the device; not to be had here). Metadata keys that the framework's retriever
// knows (duration 9, date 5, width 18, height 19, rotation 24, capture frame rate 25) are handed on to
// android.media.MediaMetadataRetriever, and the vendor's frame rate key (50) is worked out from the
// framework's frame count and duration; the vendor's other keys (51 and up) are read by the native
// library alone and give null here. Frame decoding is the native library's and does nothing here.
package org.videolan.libvlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public class MediaMetadataRetriever {
    public enum TrackType {
        VideoTrack, AudioTrack, SubtitleTrack, Unknown
    }

    private final android.media.MediaMetadataRetriever mRetriever = new android.media.MediaMetadataRetriever();
    private TrackType[] mTracks = new TrackType[0];

    public void setDataSource(Context context, Uri uri) {
        mRetriever.setDataSource(context, uri);
        boolean video = "yes".equals(mRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
        boolean audio = "yes".equals(mRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        if (video && audio) {
            mTracks = new TrackType[]{TrackType.VideoTrack, TrackType.AudioTrack};
        } else if (video) {
            mTracks = new TrackType[]{TrackType.VideoTrack};
        } else if (audio) {
            mTracks = new TrackType[]{TrackType.AudioTrack};
        }
    }

    public void setFrameParam(int sampleSize, Bitmap.Config config) {
    }

    public void startDecoder() {
    }

    public void pauseDecoder() {
    }

    public static final int METADATA_KEY_FRAME_RATE = 50;

    public String extractMetadata(int key) {
        if (key == METADATA_KEY_FRAME_RATE) {
            String frames = mRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String duration = mRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (frames == null || duration == null || Long.parseLong(duration) <= 0) {
                return null;
            }
            return String.valueOf(Long.parseLong(frames) * 1000f / Long.parseLong(duration));
        }
        return key < METADATA_KEY_FRAME_RATE ? mRetriever.extractMetadata(key) : null;
    }

    /** A key of one track; track codecs are read by the native library. */
    public String extractMetadata(int track, int key) {
        return null;
    }

    public int getTrackCount() {
        return mTracks.length;
    }

    public TrackType getTrackType(int index) {
        return index < mTracks.length ? mTracks[index] : TrackType.Unknown;
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (IOException ignored) {
        }
    }
}
