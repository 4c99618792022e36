/*
 * A gallery tip card that loops a short video matching the current theme while it is visible.
 * Tapping the card opens an activity in another package, and tapping the close icon is reported to
 * a registered listener. init runs from the constructor: it picks the dark or light video from the
 * night mode, inflates the layout and wires the click, completion, prepared and error listeners.
 * Visibility changes from the framework reach handleTipsViewPlay, which restarts the video when
 * shown and drops a pending replay when hidden. Each time playback completes, mVideoPlayRunnable
 * is posted to reload and restart the same URI two seconds later.
 */
package com.miui.mishare.app.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.miui.mishare.R;

public class NearShareGalleryTipsView extends RelativeLayout {

    private static final String TAG = "NearShareGalleryTipsView";

    /**
     * Bound to the main looper, so the replay and z-order runnables always run on the UI thread.
     */
    public Handler mHandler;

    public VideoView mTipsViewIcon;

    public TipsViewCloseListener mTipsViewCloseListener;

    /**
     * Chosen once in init from the night mode at construction time, and nothing in this class
     * reassigns it afterwards.
     */
    public Uri mVideoUri;

    /**
     * Posted two seconds after each completion. It sets the URI again before start so playback
     * restarts from the first frame. handleTipsViewPlay removes it on hide so a hidden card does
     * not start a new loop.
     */
    public final Runnable mVideoPlayRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "replay animation!");
            mTipsViewIcon.setVideoURI(mVideoUri);
            mTipsViewIcon.start();
        }
    };

    public NearShareGalleryTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(final Context context) {
        Log.i(TAG, "gallery tips view init");
        mHandler = new Handler(Looper.getMainLooper());
        if (isDarkMode(context)) {
            // Builds an android.resource URI from the package name and the raw resource id, a form
            // VideoView can open for bundled media.
            mVideoUri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                    + R.raw.tips_view_dark_icon_gallery);
        } else {
            mVideoUri = Uri.parse("android.resource://" + context.getPackageName() + "/"
                    + R.raw.tips_view_light_icon_gallery);
        }
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below search the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.near_share_tips_gallery, this);
        RelativeLayout rootView = findViewById(R.id.near_share_tips_root);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explicit component names an activity in another package, so the target is
                // fixed and not resolved by intent filters.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.mishare.connectivity",
                        "com.miui.mishare.activity.MiShareNearShareActivity"));
                context.startActivity(intent);
                Log.i(TAG, "jump to tap share activity!");
            }
        });
        ImageView close = findViewById(R.id.near_share_tips_close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "tips view closed, notify gallery!");
                // Null until setTipsViewCloseListener is called. The close handler does not hide
                // the view itself; it only logs and informs the listener.
                if (mTipsViewCloseListener != null) {
                    mTipsViewCloseListener.tipsViewClosed();
                }
            }
        });
        mTipsViewIcon = findViewById(R.id.near_share_tips_icon);
        // AUDIOFOCUS_NONE keeps this tip's playback from requesting audio focus, so other audio is
        // not interrupted.
        mTipsViewIcon.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        mTipsViewIcon.setOnCompletionListener(mediaPlayer -> {
            Log.i(TAG, "animation completed!");
            // The replay is scheduled rather than started here, which gives a two-second pause
            // between loops and lets removeCallbacks cancel it.
            mHandler.postDelayed(mVideoPlayRunnable, 2000);
        });
        mTipsViewIcon.setOnPreparedListener(mediaPlayer -> {
            // Stops the looping tip from keeping the screen awake while it plays.
            mediaPlayer.setScreenOnWhilePlaying(false);
        });
        mTipsViewIcon.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e(TAG, "tips view play error: " + what + " , " + extra);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener. No replay is scheduled until the view
                // becomes visible again.
                return true;
            }
        });
        // The surface sits above the window for the first 200 ms and is then returned to normal
        // order. The transparent pixel format lets the views behind the surface show where it
        // draws nothing.
        mTipsViewIcon.setZOrderOnTop(true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTipsViewIcon.setZOrderOnTop(false);
            }
        }, 200);
        mTipsViewIcon.getHolder().setFormat(PixelFormat.TRANSPARENT);
        Log.i(TAG, "init view completed!");
    }

    public final boolean isDarkMode(Context context) {
        // Masks uiMode down to its night bits. For example, UI_MODE_TYPE_NORMAL combined with
        // UI_MODE_NIGHT_YES yields UI_MODE_NIGHT_YES, so the result is true, while NIGHT_NO or
        // NIGHT_UNDEFINED give false.
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        Log.i(TAG, "is dark mode: " + isDarkMode);
        return isDarkMode;
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Log.i(TAG, "onVisibilityAggregated: " + isVisible);
        handleTipsViewPlay(isVisible);
    }

    /**
     * Showing the view reloads the URI and starts playback every time. Hiding it only removes the
     * pending replay runnable and calls nothing on the VideoView.
     */
    public final void handleTipsViewPlay(boolean isVisible) {
        if (isVisible) {
            Log.i(TAG, "tips view visible, play tips view video");
            mTipsViewIcon.setVideoURI(mVideoUri);
            mTipsViewIcon.start();
        } else {
            Log.i(TAG, "tips view invisible, stop tips view video");
            mHandler.removeCallbacks(mVideoPlayRunnable);
        }
    }

    public void setTipsViewCloseListener(TipsViewCloseListener tipsViewCloseListener) {
        mTipsViewCloseListener = tipsViewCloseListener;
    }

    /**
     * Implemented by the host to react when the user taps the close icon.
     */
    public interface TipsViewCloseListener {

        void tipsViewClosed();
    }
}
