/*
 * Keeps a local copy of the TV's play state, duration and position, which the controller's
 * callbacks update and refreshViews draws into the button, seek bar and time text. The calls
 * follow the lifecycle: onCreate starts playback and registers the page as a callback, onResume
 * starts the polling task and onPause removes it, and onDestroy unregisters the page and clears
 * the projection flag. While the user drags the seek bar, mTracking holds reported positions off
 * the bar; when the finger lifts, the bar's value is sent to the TV.
 */
package com.miui.gallery.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miui.gallery.R;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.projection.DrariRoCastClientController;
import com.miui.gallery.projection.DrariRoCastTVCallback;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * The page of a video that plays on the connected TV (ProjectVideoActivity): the device and the video's name, a
 * play/pause button, the position and a seek bar, and a button that ends the video on the TV. The video starts on
 * the TV when the page is made; the controller tells the page of the play state, duration and position
 * (DrariRoCastTVCallback), which the page asks for once a second while it is shown. Times are in milliseconds (the
 * item's duration is in seconds).
 */
public class ProjectVideoFragment extends Fragment implements DrariRoCastTVCallback {
    private static final String TAG = "Cast_ProjectVideoFragment";
    /**
     * Delay in milliseconds between two runs of mProgressTask.
     */
    private static final long PROGRESS_INTERVAL = 1000L;
    /**
     * Key under which the item constructor stores the item, so a fragment rebuilt through the
     * empty constructor can read it back in onCreate.
     */
    private static final String ARG_ITEM = "item";

    private BaseDataItem mItem;
    private final DrariRoCastClientController mController = DrariRoCastClientController.getInstance();
    private TextView mDeviceView;
    private ImageView mPlayButton;
    private SeekBar mSeekBar;
    private TextView mTimeView;
    private boolean mPlaying;
    private long mDuration;
    private long mProgress;
    /**
     * True from the start of a touch on the seek bar to its end; while set, reported positions are
     * dropped and refreshViews leaves the thumb where the finger put it.
     */
    private boolean mTracking;

    /**
     * Asks the controller for the duration and position, which come back through updateDuration
     * and updateProgress, then posts itself again on the main handler, so it repeats until onPause
     * removes it.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            mController.updateDuration();
            mController.updateProgress();
            ThreadManager.getMainHandler().postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    /**
     * Used when the framework rebuilds the fragment; mItem then comes from the arguments in
     * onCreate.
     */
    public ProjectVideoFragment() {
    }

    public ProjectVideoFragment(BaseDataItem item) {
        mItem = item;
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mItem is already set only when the item constructor made this instance; otherwise the
        // stored argument is read back.
        if (mItem == null) {
            mItem = (BaseDataItem) requireArguments().getSerializable(ARG_ITEM);
        }
        mController.setShowProjectionFragment(true);
        // The item's duration is in seconds and the controller takes milliseconds, so 90 seconds
        // is passed as 90000.
        mController.playVideoInRemote(mItem.getOriginalPath(), mItem.getDuration() * 1000);
        mController.addCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.projection_video, container, false);
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.projection_video_time_margin);
        column.setPadding(padding, padding, padding, padding);

        mDeviceView = new TextView(requireContext());
        mDeviceView.setText(mController.getConnectedDevice());
        column.addView(mDeviceView);
        TextView title = new TextView(requireContext());
        title.setText(mItem.getTitle());
        column.addView(title);

        mPlayButton = new ImageView(requireContext());
        mPlayButton.setOnClickListener(v -> togglePlay());
        column.addView(mPlayButton);

        mSeekBar = new SeekBar(requireContext());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the time text here, since the setProgress call in refreshViews
                // is followed by its own updateTime.
                if (fromUser) {
                    updateTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                // The seek goes to the TV once, when the finger lifts, not on each move of the
                // thumb.
                seekTo(seekBar.getProgress());
            }
        });
        column.addView(mSeekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTimeView = new TextView(requireContext());
        mTimeView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.projection_video_time_text));
        column.addView(mTimeView);

        Button exit = new Button(requireContext());
        exit.setText(R.string.exit_video_play);
        exit.setOnClickListener(v -> exit());
        column.addView(exit);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshViews();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the first poll at once; onPause removes the pending run, so polling stops while the
        // page is not in front.
        ThreadManager.getMainHandler().post(mProgressTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        ThreadManager.getMainHandler().removeCallbacks(mProgressTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.removeCallback(this);
        mController.setShowProjectionFragment(false);
    }

    /** Pauses the video on the TV by ending it, or starts it again from where it stood. */
    private void togglePlay() {
        if (mPlaying) {
            mController.stopVideoPlay();
        } else {
            // The position is saved before the restart; the page is off the controller's callbacks
            // while the video starts again and then seeks back to the saved position.
            long resumeAt = mProgress;
            mController.removeCallback(this);
            mController.playVideoInRemote(mItem.getOriginalPath(), mItem.getDuration() * 1000);
            mController.addCallback(this);
            mController.seekTo((int) resumeAt);
        }
    }

    public void seekTo(int position) {
        DefaultLogger.d(TAG, "seekTo " + position);
        mController.seekTo(position);
        // The local position changes at once, so the bar and time show the target before the next
        // poll reports it.
        mProgress = position;
        refreshViews();
    }

    private void exit() {
        mController.stopVideoPlay();
        requireActivity().finish();
    }

    @Override
    public void updateProgress(long progress) {
        // Positions reported during a drag are dropped so the thumb does not jump away from the
        // finger; the first poll after release brings them back.
        if (!mTracking) {
            mProgress = progress;
            refreshViews();
        }
    }

    @Override
    public void updateDuration(long duration) {
        // A duration of zero or less is ignored, so an unknown duration does not reset the bar's
        // range.
        if (duration > 0) {
            mDuration = duration;
            refreshViews();
        }
    }

    @Override
    public void updatePlayState(boolean isPlaying) {
        mPlaying = isPlaying;
        refreshViews();
    }

    @Override
    public void stopVideoPlay() {
        // Only the play state changes; mProgress stays, and togglePlay resumes from it.
        mPlaying = false;
        refreshViews();
    }

    private void refreshViews() {
        // Callbacks and seeks can come before onCreateView has built the views; a null play button
        // means there is nothing to draw yet.
        if (mPlayButton == null) {
            return;
        }
        mPlayButton.setImageResource(mPlaying ? R.drawable.img_pause_light : R.drawable.img_play_light);
        mPlayButton.setContentDescription(getString(mPlaying ? R.string.galleryplus_talkback_btn_pause
                : R.string.galleryplus_talkback_btn_play));
        // The bar counts in milliseconds, cast to int, so its maximum and progress use the same
        // unit as the reported times.
        mSeekBar.setMax((int) mDuration);
        if (!mTracking) {
            mSeekBar.setProgress((int) mProgress);
        }
        updateTime(mProgress);
    }

    private void updateTime(long position) {
        // formatElapsedTime takes seconds, so each time is divided by 1000; for example, a
        // position of 75000 and a duration of 180000 show as 01:15 / 03:00.
        mTimeView.setText(DateUtils.formatElapsedTime(position / 1000) + " / "
                + DateUtils.formatElapsedTime(mDuration / 1000));
    }
}
