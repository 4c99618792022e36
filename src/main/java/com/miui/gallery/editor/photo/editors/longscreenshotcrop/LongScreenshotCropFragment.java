/*
 * Hosts a long-screenshot crop editor drawn as a background view under an invisible full-size
 * placeholder. Each placeholder layout change is turned into a rectangle in the editor view's
 * coordinates and passed to it as its bounds. A touch inside that rectangle calls enter() until
 * the editor is entered. Preview and original bitmaps come from the draft manager after view
 * creation and again before exit. mEditorView must already be set by onCreateBackground when
 * onViewCreated runs.
 */
package com.miui.gallery.editor.photo.editors.longscreenshotcrop;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.gallery.editor.photo.EditorFragment;

import java.util.Arrays;
import java.util.List;

public class LongScreenshotCropFragment extends EditorFragment {
    private View mPlaceHolder;
    private LongScreenshotCropEditorView mEditorView;
    private RectF mBounds = new RectF();
    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // For example, a 1080x1600 placeholder at window (0,200) over an editor at window
            // (0,100) gives bounds (0,100,1080,1700), since both window offsets are subtracted.
            int width = right - left;
            int height = bottom - top;
            int[] loc = new int[2];
            v.getLocationInWindow(loc);
            int x = loc[0];
            int y = loc[1];
            // The same array is reused, so the placeholder's position is copied into x and y
            // before the editor's position overwrites it.
            mEditorView.getLocationInWindow(loc);
            x -= loc[0];
            y -= loc[1];
            mBounds.set(x, y, x + width, y + height);
            mEditorView.setBounds(mBounds);
        }
    };
    private View.OnTouchListener mFocusEventListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch inside the placeholder bounds enters the editor if it isn't entered yet
            if (!isEntered() && mBounds.contains(event.getX(), event.getY())) {
                enter();
            }
            // Returning false leaves the event unconsumed, so the editor view still gets its own
            // touch handling.
            return false;
        }
    };

    public LongScreenshotCropFragment() {
        super("_crop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own view is an empty zero-size View; the result of super.onCreateView is
        // not used.
        View view = new View(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditorView.setBitmap(getDraftManager().getPreview());
        mEditorView.setOriginalBitmap(getDraftManager().getOrigin());
        mEditorView.setOnTouchListener(mFocusEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached before the fields are nulled, and isModified then returns false.
        mEditorView.setOnTouchListener(null);
        mPlaceHolder.removeOnLayoutChangeListener(mLayoutChangeListener);
        mPlaceHolder = null;
        mEditorView = null;
    }

    @Override
    protected boolean isModified() {
        // Counts as modified when either the top or bottom ratio is at least Float.MIN_NORMAL;
        // zero or subnormal ratios are unchanged, and a destroyed view gives false.
        return mEditorView != null && (mEditorView.getTopRatio() >= Float.MIN_NORMAL ||
                mEditorView.getBottomRatio() >= Float.MIN_NORMAL);
    }

    @Override
    public void onSave() {
        // Needs a live editor view, because mEditorView is used without a null check.
        getDraftManager().save(mEditorView.export());
    }

    @Override
    protected List<String> onCreateStatSample() {
        return Arrays.asList("long_crop");
    }

    @Override
    public View onCreateEditorView(ViewGroup parent) {
        mPlaceHolder = new View(getActivity());
        mPlaceHolder.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlaceHolder.addOnLayoutChangeListener(mLayoutChangeListener);
        // Invisible but still laid out, so it only supplies the crop bounds while the editor draws
        // behind it.
        mPlaceHolder.setVisibility(View.INVISIBLE);
        return mPlaceHolder;
    }

    @Override
    public View onCreateBackground(ViewGroup parent) {
        mEditorView = new LongScreenshotCropEditorView(getActivity());
        return mEditorView;
    }

    @Override
    protected void onPreEnter() {
        super.onPreEnter();
        // The editor ignores input during the enter transition and is enabled again in
        // onPostEnter.
        mEditorView.setEnabled(false);
    }

    @Override
    protected void onPostEnter() {
        super.onPostEnter();
        mEditorView.setEnabled(true);
    }

    @Override
    protected void onPreExit() {
        super.onPreExit();
        mEditorView.setEnabled(false);
        // Reloads the draft's current preview and original so the editor shows the latest state
        // after exit.
        mEditorView.setBitmap(getDraftManager().getPreview());
        mEditorView.setOriginalBitmap(getDraftManager().getOrigin());
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mEditorView.setEnabled(true);
    }

    @Override
    protected Animator onCreateBottomMenuAnimator(boolean show) {
        return null;
    }
}
