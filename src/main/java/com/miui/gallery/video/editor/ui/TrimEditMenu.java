/*
 * Binds two seek bars to the editor's trim range and pushes a new trim each time a drag ends. A
 * drag stops playback. On release, setTrim checks that start is before end, stores the trim and
 * notifies; apply then re-renders and plays. An invalid pair snaps both bars back to the editor's
 * current trim. The editor's saved state, taken on view creation and on doApply, is what doCancel
 * returns to, after which the bars are redrawn.
 */
package com.miui.gallery.video.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miui.gallery.R;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.video.editor.VideoEditor;

import java.util.Collections;
import java.util.List;

/**
 * Trim tab: two bars set the start and the end (ms) of the part of the video that is kept. A moved bar sets the
 * trim at once and plays it when let go; doApply keeps it as the saved state, doCancel goes back to that state.
 */
public class TrimEditMenu extends EditFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Both bars run from 0 to the video's total time, so their progress is in the same unit as the
     * editor's trim values.
     */
    private SeekBar mStartBar;
    private SeekBar mEndBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_editor_trim_edit_menu, container, false);
        mStartBar = view.findViewById(R.id.seekbar);
        mEndBar = view.findViewById(R.id.seek_bar);
        showTrim();
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        mVideoEditor.saveEditState();
    }

    private void showTrim() {
        // Max is set before progress because a SeekBar clamps progress to its max; a trim end of
        // 9000 on a bar still at the default max of 100 would read back as 100.
        int total = mVideoEditor.getVideoTotalTime();
        mStartBar.setMax(total);
        mEndBar.setMax(total);
        mStartBar.setProgress(mVideoEditor.getTrimStart());
        mEndBar.setProgress(mVideoEditor.getTrimEnd());
    }

    /** Sets the trim of the bars; false (and a toast) when the start is not before the end. */
    boolean setTrim(int start, int end) {
        // Equal values are refused too; for example, both bars at 3000 gives a toast and false.
        if (start >= end) {
            ToastUtils.makeText(getActivity(), R.string.video_editor_invalid_trim_arguments);
            return false;
        }
        mVideoEditor.setTrimInfo(start, end);
        notifyEffectChanged();
        return true;
    }

    /**
     * Left empty: the trim is applied only when a drag ends, not while the bar moves.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback stays stopped for the whole drag; it resumes only after a valid trim is
        // re-rendered.
        mVideoEditor.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both bars are read, whichever one was moved.
        if (setTrim(mStartBar.getProgress(), mEndBar.getProgress())) {
            mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
                @Override
                public void onCompleted() {
                    mVideoEditor.play();
                }
            });
        } else {
            // For a rejected pair, the bars are reset from the editor, which still holds the last
            // accepted trim.
            showTrim();
        }
    }

    @Override
    public int getEffectId() {
        return R.id.video_editor_trim;
    }

    @Override
    public List<String> getCurrentEffect() {
        // Reported as "start-end", for example "1000-5000".
        return Collections.singletonList(mVideoEditor.getTrimStart() + "-" + mVideoEditor.getTrimEnd());
    }

    @Override
    public boolean doApply() {
        // Refused while pending, so the saved state is not taken in the middle of a render.
        if (mVideoEditor.getState() == VideoEditor.STATE_PENDING) {
            return false;
        }
        mVideoEditor.saveEditState();
        return true;
    }

    @Override
    public boolean doCancel() {
        mVideoEditor.restoreEditState();
        return mVideoEditor.apply(new VideoEditor.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // The view may be gone by the time the render completes; the bars are refreshed
                // only if they still exist.
                if (mStartBar != null) {
                    showTrim();
                }
                mVideoEditor.play();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStartBar = null;
        mEndBar = null;
    }
}
