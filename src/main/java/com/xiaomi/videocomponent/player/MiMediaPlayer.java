/*
 * Wraps a VlcMediaPlayer behind IMediaPlayer, passing nearly every call straight to it. Each
 * listener setter stores the caller's listener in a field and registers a fixed inner adapter on
 * the wrapped player. The adapter re-sends the event with this wrapper as the source, so a later
 * setter call only swaps the stored field. Seek calls share the lastSeekTime and lastSeekToPos
 * state, which drops rapid near-duplicate requests, and they mute the player. The seek-complete
 * adapter then restores the volume saved in mVolume. A failed construction throws
 * IllegalStateException, so no instance exists without a wrapped player.
 */
package com.xiaomi.videocomponent.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import org.videolan.libvlc.VlcMediaPlayer;

public class MiMediaPlayer implements IMediaPlayer {

  public VlcMediaPlayer mediaPlayer;
  /**
   * Starting at -1000 lets the first seek through either check: any current time minus -1000 is at
   * least 100, and a seek to 0 differs from -1000 by 1000, which is at least 200.
   */
  public long lastSeekTime = -1000;
  public long lastSeekToPos = -1000;
  public OnBufferingUpdateListener onBufferingUpdateListener;
  public OnCompletionListener onCompletionListener;
  public OnErrorListener onErrorListener;
  public OnInfoListener onInfoListener;
  public OnPreparedListener onPreparedListener;
  public OnSeekCompleteListener onSeekCompleteListener;
  public OnVideoSizeChangedListener onVideoSizeChangedListener;
  /**
   * The wrapped player gets this adapter only once setOnBufferingUpdateListener is called. A
   * buffering event that arrives while the stored listener is null is dropped.
   */
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener innerOnBufferingUpdateListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer mp, int percent) {
      if (onBufferingUpdateListener != null) {
        onBufferingUpdateListener.onBufferingUpdate(MiMediaPlayer.this, percent);
      }
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener innerOnCompletionListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
      if (onCompletionListener != null) {
        onCompletionListener.onCompletion(MiMediaPlayer.this);
      }
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener innerOnErrorListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
      // When no listener is stored this returns false, so the wrapped player sees the error as not
      // handled.
      return onErrorListener != null && onErrorListener.onError(MiMediaPlayer.this, what, extra);
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener innerOnInfoListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer mp, int what, int extra) {
      if (what == 100004) {
        // doNothing
      }
      // Every what code reaches the stored listener unchanged, and the result is false when there
      // is none.
      return onInfoListener != null && onInfoListener.onInfo(MiMediaPlayer.this, what, extra);
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener innerOnPreparedListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
      if (onPreparedListener != null) {
        onPreparedListener.onPrepared(MiMediaPlayer.this);
      }
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener innerOnSeekCompleteListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer mp) {
      // Both seek methods set the volume to 0 before seeking, and this line puts back the last
      // value given to setVolume. This adapter is only registered by setOnSeekCompleteListener, so
      // that setter must have been called (a null listener is enough) for the volume to come back
      // after a seek.
      if (mediaPlayer != null) {
        mediaPlayer.setVolume(mVolume, mVolume);
      }
      if (onSeekCompleteListener != null) {
        onSeekCompleteListener.onSeekComplete(MiMediaPlayer.this);
      }
    }
  };
  final public tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener innerOnVideoSizeChangedListener = new tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer mp, int width, int height,
                                   int sarNum, int sarDen) {
      if (onVideoSizeChangedListener != null) {
        // sarNum and sarDen are dropped, because the wrapper's listener takes only width and
        // height.
        onVideoSizeChangedListener.onVideoSizeChanged(MiMediaPlayer.this, width, height);
      }
    }
  };
  /**
   * Holds the last volume passed to setVolume, starting at 1, and is read when a seek completes.
   * getVolume does not read this field; it asks the wrapped player.
   */
  public float mVolume = 1f;

  /**
   * If construction throws, the error is logged and rethrown. Only takeSnapShot, setLooping, showFrameAtTime
   * and the seek-complete callback check for null.
   */
  public MiMediaPlayer(Context context) {
    try {
      mediaPlayer = new VlcMediaPlayer(context);
      Log.d("MiMediaPlayer", "MiMediaPlayer: create success");
    } catch (Exception e) {
      e.printStackTrace();
      Log.e("MiMediaPlayer", "MiMediaPlayer: create failed", e);
      throw new IllegalStateException("MiMediaPlayer: create failed", e);
    }
  }

  @Override
  public void setOnTimedTextListener(tv.danmaku.ijk.media.player.IMediaPlayer.OnTimedTextListener listener) {
    mediaPlayer.setOnTimedTextListener(listener);
  }

  @Override
  public long getRenderedPicturePts() {
    return mediaPlayer.getRenderedPicturePts();
  }

  @Override
  public int getCurrentPosition() {
    // The long result is narrowed to int, which keeps only its low 32 bits.
    return (int) mediaPlayer.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return (int) mediaPlayer.getDuration();
  }

  @Override
  public int getVideoHeight() {
    return mediaPlayer.getVideoHeight();
  }

  @Override
  public int getVideoWidth() {
    return mediaPlayer.getVideoWidth();
  }

  @Override
  public int getVideoSarNum() {
    return mediaPlayer.getVideoSarNum();
  }

  @Override
  public int getVideoSarDen() {
    return mediaPlayer.getVideoSarDen();
  }

  @Override
  public long getBitrate() {
    return mediaPlayer.getBitrate();
  }

  @Override
  public boolean isDvProfile5() {
    return mediaPlayer.isDvProfile5();
  }

  @Override
  public void pause() throws IllegalStateException {
    mediaPlayer.pause();
  }

  @Override
  public void prepareAsync() throws IllegalStateException {
    mediaPlayer.prepareAsync();
  }

  @Override
  public void release() {
    mediaPlayer.release();
  }

  @Override
  public void reset() {
    mediaPlayer.reset();
  }

  @Override
  public void seekTo(int msec) throws IllegalStateException {
    long currentSeekTime = System.currentTimeMillis();
    // A seek is sent if at least 100 ms have passed since the previous request or the target moved
    // by 200 or more. For example, a request for 5000 at time t and then 5100 at t+50 gives 50 <
    // 100 and 100 < 200, so the second is skipped. A request for 5400 at t+80 gives 300 >= 200, so
    // it is sent.
    if (currentSeekTime - lastSeekTime >= 100 || Math.abs(msec - lastSeekToPos) >= 200) {
      // Muting here hides audio during the jump; the seek-complete adapter restores mVolume.
      mediaPlayer.setVolume(0, 0);
      mediaPlayer.seekTo(msec);
    }
    // The state is updated even when the seek was skipped, so the next request is compared with
    // this request, not with the last seek actually sent.
    lastSeekTime = currentSeekTime;
    lastSeekToPos = msec;
  }

  @Override
  public void accurateSeekTo(final int msec) {
    long currentSeekTime = System.currentTimeMillis();
    // This uses the same throttle state as seekTo. A seekTo followed within 100 ms by an
    // accurateSeekTo less than 200 away is therefore dropped.
    if (currentSeekTime - lastSeekTime >= 100 || Math.abs(msec - lastSeekToPos) >= 200) {
      mediaPlayer.setVolume(0, 0);
      mediaPlayer.accurateSeekTo(msec);
    }
    lastSeekTime = currentSeekTime;
    lastSeekToPos = msec;
  }

  @Override
  public void setSlowMotionTime(long inTime, long outTime) {
    mediaPlayer.setSlowMotionTime(inTime, outTime);
  }

  @Override
  public void takeSnapShot(String path, int num, int den, int width, int height) {
    if (mediaPlayer != null) {
      mediaPlayer.takeSnapShot(path, num, den, width, height);
    }
  }

  @Override
  public void setLooping(boolean looping) {
    if (mediaPlayer != null) {
      mediaPlayer.setLooping(looping);
    }
  }

  @Override
  public void setScreenOnWhilePlaying(boolean screenOn) {
    mediaPlayer.setScreenOnWhilePlaying(screenOn);
  }

  @Override
  public void showFrameAtTime(long timeUs) {
    if (mediaPlayer != null) {
      mediaPlayer.showFrameAtTime(timeUs);
    }
  }

  @Override
  public void setPlayRatio(float ratio) {
    // Call setSpeed in VlcMediaPlayer.
    mediaPlayer.setSpeed(ratio);
  }

  @Override
  public float getCurrentRatio() {
    // Return current play ratio, used VlcMediaPlayer getSpeed.
    return mediaPlayer.getSpeed();
  }

  @Override
  public void setDataSource(Context c, Uri u, Map<String, String> h) throws IOException,
          IllegalArgumentException, SecurityException, IllegalStateException {
    mediaPlayer.setDataSource(c, u, h);
  }

  @Override
  public void setDataSource(Context c, Uri u) throws IOException, IllegalArgumentException,
          SecurityException, IllegalStateException {
    mediaPlayer.setDataSource(c, u);
  }

  @Override
  public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
    this.onBufferingUpdateListener = onBufferingUpdateListener;
    // The same adapter instance is registered on every call. If null is passed, the adapter stays
    // attached and simply drops the events.
    mediaPlayer.setOnBufferingUpdateListener(innerOnBufferingUpdateListener);
  }

  @Override
  public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
    this.onCompletionListener = onCompletionListener;
    mediaPlayer.setOnCompletionListener(innerOnCompletionListener);
  }

  @Override
  public void setOnErrorListener(OnErrorListener onErrorListener) {
    this.onErrorListener = onErrorListener;
    mediaPlayer.setOnErrorListener(innerOnErrorListener);
  }

  @Override
  public void setOnInfoListener(OnInfoListener onInfoListener) {
    this.onInfoListener = onInfoListener;
    mediaPlayer.setOnInfoListener(innerOnInfoListener);
  }

  @Override
  public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
    this.onPreparedListener = onPreparedListener;
    mediaPlayer.setOnPreparedListener(innerOnPreparedListener);
  }

  @Override
  public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
    this.onSeekCompleteListener = onSeekCompleteListener;
    mediaPlayer.setOnSeekCompleteListener(innerOnSeekCompleteListener);
  }

  @Override
  public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
    this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    mediaPlayer.setOnVideoSizeChangedListener(innerOnVideoSizeChangedListener);
  }

  @Override
  public void setSurface(Surface s) {
    mediaPlayer.setSurface(s);
  }

  @Override
  public void setVolume(float volume) {
    // The value is stored before it is applied so that the seek-complete adapter can restore it
    // after a seek mutes the player.
    mVolume = volume;
    mediaPlayer.setVolume(volume, volume);
  }

  @Override
  public float getVolume() {
    // The wrapped player's value is divided by 100, so 100 from the wrapped player is returned as
    // 1.0.
    return mediaPlayer.getVolume() / 100F;
  }

  @Override
  public void start() throws IllegalStateException {
    mediaPlayer.start();
  }
}
