package com.xiaomi.videocomponent.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * IMediaPlayer
 */
public interface IMediaPlayer {
    /**
     * OnPreparedListener
     */
    interface OnPreparedListener {
        /**
         * onPrepared
         * @param mp
         */
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * OnCompletionListener
     */
    interface OnCompletionListener {
        /**
         * onCompletion
         * @param mp
         */
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * OnBufferingUpdateListener
     */
    interface OnBufferingUpdateListener {
        /**
         * onBufferingUpdate
         * @param mp
         * @param percent
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /**
     * OnSeekCompleteListener
     */
    interface OnSeekCompleteListener {
        /**
         * onSeekComplete
         * @param mp
         */
        void onSeekComplete(IMediaPlayer mp);
    }

    /**
     * OnVideoSizeChangedListener
     */
    interface OnVideoSizeChangedListener {
        /**
         * onVideoSizeChanged
         * @param mp
         * @param width
         * @param height
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * OnErrorListener
     */
    interface OnErrorListener {
        /**
         * onError
         * @param mp
         * @param what
         * @param extra
         * @return
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * OnInfoListener
     */
    interface OnInfoListener {
        /**
         * onInfo
         * @param mp
         * @param what
         * @param extra
         * @return
         */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * setOnPreparedListener
     * @param listener
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * setOnCompletionListener
     * @param listener
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * setOnErrorListener
     * @param listener
     */
    void setOnErrorListener(OnErrorListener listener);

    /**
     * setOnInfoListener
     * @param listener
     */
    void setOnInfoListener(OnInfoListener listener);

    /**
     * setOnBufferingUpdateListener
     * @param listener
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * setOnSeekCompleteListener
     * @param listener
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * setOnVideoSizeChangedListener
     * @param listener
     */
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * setOnTimedTextListener
     * @param listener
     */
    void setOnTimedTextListener(tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener listener);

    /**
     * setDataSource
     * @param context
     * @param uri
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    /**
     * setDataSource
     * @param context
     * @param uri
     * @param headers
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * prepareAsync
     * @throws IllegalStateException
     */
    void prepareAsync() throws IllegalStateException;

    /**
     * start
     * @throws IllegalStateException
     */
    void start() throws IllegalStateException;

    /**
     * pause
     * @throws IllegalStateException
     */
    void pause() throws IllegalStateException;

    /**
     * seekTo
     * @param msec
     * @throws IllegalStateException
     */
    void seekTo(int msec) throws IllegalStateException;

    /**
     * accurateSeekTo
     * @param msec
     */
    void accurateSeekTo(int msec);

    /**
     * setSlowMotionTime
     * @param startTime
     * @param endTime
     */
    void setSlowMotionTime(long startTime, long endTime);

    /**
     * takeSnapShot
     * @param path
     * @param width
     * @param height
     * @param outWidth
     * @param outHeight
     */
    void takeSnapShot(String path, int width, int height, int outWidth, int outHeight);

    /**
     * setLooping
     * @param looping
     */
    void setLooping(boolean looping);

    /**
     * getBitrate
     * @return
     */
    long getBitrate();

    /**
     * isDvProfile5
     * @return
     */
    boolean isDvProfile5();

    /**
     * reset
     */
    void reset();

    /**
     * release
     */
    void release();

    /**
     * getCurrentPosition
     * @return
     */
    int getCurrentPosition();

    /**
     * getDuration
     * @return
     */
    int getDuration();

    /**
     * getRenderedPicturePts
     * @return
     */
    long getRenderedPicturePts();

    /**
     * getVideoHeight
     * @return
     */
    int getVideoHeight();

    /**
     * getVideoWidth
     * @return
     */
    int getVideoWidth();

    /**
     * getVideoSarNum
     * @return
     */
    int getVideoSarNum();

    /**
     * getVideoSarDen
     * @return
     */
    int getVideoSarDen();

    /**
     * setScreenOnWhilePlaying
     * @param screenOn
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * showFrameAtTime
     * @param us
     */
    void showFrameAtTime(long us);

    /**
     * setPlayRatio
     * @param ratio
     */
    void setPlayRatio(float ratio);

    /**
     * getCurrentRatio
     * @return
     */
    float getCurrentRatio();

    /**
     * setSurface
     * @param surface
     */
    void setSurface(Surface surface);

    /**
     * setVolume
     * @param left
     */
    void setVolume(float left);

    /**
     * getVolume
     * @return
     */
    float getVolume();
}
