/*
 * Editor screen for cropping, rotating and mirroring. The background EditorView hosts a Crop, an
 * invisible placeholder view marks where the image canvas sits, and the bottom menu lists aspect
 * ratios. Touches inside the canvas bounds, rotate and mirror clicks, and seekbar drags call
 * enter(). The enter and exit hooks disable controls while the transition runs, add the ratio
 * items on enter and remove them after exit. Saving passes the Crop's export to the draft manager,
 * and onCreateStatSample reports which kinds of change were made.
 */
package com.miui.gallery.editor.photo.editors.crop;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.EditorFragment;
import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.editor.photo.widget.menu.LinearMenu;
import com.miui.gallery.editor.photo.widget.menu.MenuItem;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.seekbar.RotateSeekBar;
import com.miui.gallery.editor.photo.widget.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CropFragment extends EditorFragment {
    private Crop mCrop;
    private EditorView mEditorView;
    private LinearMenu mBottomMenu;
    private View mPlaceHolder;

    /**
     * The placeholder's rectangle in EditorView coordinates, recomputed on each placeholder
     * layout; touches outside it do not enter editing.
     */
    private RectF mBounds = new RectF();
    private RotateSeekBar mRotateBar;

    private View mRotate;
    private View mMirror;
    /**
     * Flipped on each mirror click, so two clicks cancel out; cleared in onPreExit and read only
     * for the stats.
     */
    private boolean mMirrored = false;

    /**
     * Ratio list backing the menu; a menu position is used directly as an index into it.
     */
    private List<Crop.AspectRatio> mAvailableRatio;

    public CropFragment() {
        super("_crop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.crop_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRotateBar = (RotateSeekBar) view.findViewById(R.id.seekbar);
        mRotate = view.findViewById(R.id.rotate);
        mMirror = view.findViewById(R.id.mirror);

        mRotateBar.setProgressHeight(20);
        mEditorView.setBitmap(getDraftManager().getPreview());
        mRotate.setOnClickListener(mClickListener);
        mMirror.setOnClickListener(mClickListener);
        mRotateBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        // The touch listener always returns false, so these views still handle the touch
        // themselves after the enter check.
        mEditorView.setOnTouchListener(mEnterEventListener);
        mRotateBar.setOnTouchListener(mEnterEventListener);
        mRotate.setOnTouchListener(mEnterEventListener);
        mMirror.setOnTouchListener(mEnterEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRotate.setOnClickListener(null);
        mMirror.setOnClickListener(null);
        mRotateBar.setOnSeekBarChangeListener(null);

        mEditorView.setOnTouchListener(null);
        mRotateBar.setOnTouchListener(null);
        mRotate.setOnTouchListener(null);
        mMirror.setOnTouchListener(null);

        // The placeholder and EditorView references are cleared below, so the layout listener is
        // detached first.
        mPlaceHolder.removeOnLayoutChangeListener(mLayoutChangeListener);
        mBottomMenu.setEnabled(false);
        mBottomMenu.setOnItemSelectedListener(null);

        mRotateBar = null;
        mRotate = null;
        mMirror = null;
        mPlaceHolder = null;
        mBottomMenu = null;
        mEditorView = null;
        mCrop = null;
        mAvailableRatio = null;
    }

    @Override
    protected boolean isModified() {
        // False when no Crop exists, either before onCreateBackground or after onDestroyView.
        return mCrop != null && mCrop.isModified();
    }

    @Override
    public View onCreateEditorView(ViewGroup parent) {
        // Invisible view filling the editor area; it draws nothing and only reports, through its
        // layout changes, where the canvas should sit.
        mPlaceHolder = new View(getActivity());
        mPlaceHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPlaceHolder.addOnLayoutChangeListener(mLayoutChangeListener);
        mPlaceHolder.setVisibility(View.INVISIBLE);
        return mPlaceHolder;
    }

    @Override
    public View onCreateBottomMenu(ViewGroup parent) {
        mBottomMenu = new LinearMenu(getActivity());
        mBottomMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBottomMenu.setGravity(Gravity.CENTER);

        final ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(0xFF0091DC);
        // SRC_ATOP paints the colour only over pixels already drawn, so the mask tints the
        // selected item's content rather than filling a box.
        drawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mBottomMenu.setSelectorMask(drawable);
        return mBottomMenu;
    }

    private void installRatio() {
        mAvailableRatio = mCrop.getAvailableRatio();
        for (Crop.AspectRatio item : mCrop.getAvailableRatio()) {
            mBottomMenu.add(new ItemWrapper(item));
        }
        // The first ratio is selected before the listener is attached, so this selection does not
        // call setFixedAspectRatio.
        mBottomMenu.setSelectedItem(0);
        mBottomMenu.setOnItemSelectedListener(mSwitchAspectRatio);
        // The menu stays disabled until onPostEnter enables it.
        mBottomMenu.setEnabled(false);
    }

    private void uninstallRatio() {
        mBottomMenu.removeAllItems();
        mBottomMenu.setEnabled(false);
        mBottomMenu.setOnItemSelectedListener(null);
    }

    @Override
    protected View onCreateBackground(ViewGroup parent) {
        mCrop = new Crop(getActivity());

        mEditorView = new EditorView(getActivity());
        mEditorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEditorView.setOnTouchListener(mEnterEventListener);
        // The Crop and EditorView are created together here, and install attaches the Crop to the
        // view.
        mEditorView.install(mCrop);
        return mEditorView;
    }

    @Override
    protected void onSave() {
        getDraftManager().save(mCrop.export());
    }

    @Override
    protected List<String> onCreateStatSample() {
        List<String> samples = new ArrayList<>();
        if (mMirrored) {
            samples.add("mirror");
        }

        // Uses ceil, then abs. For example, 90 adds rotate and rotate_canvas, 30 adds rotate and
        // rotate_manual, and -30.5 ceils to -30, so it counts as 30.
        int rotate = Math.abs((int) Math.ceil(mCrop.getRotateDegree()));
        if (rotate != 0) {
            samples.add("rotate");
            if (rotate > 45) {
                samples.add("rotate_canvas");
            }

            if (rotate % 90 != 0) {
                samples.add("rotate_manual");
            }
        }

        RectF origin = mCrop.getSampleSize();
        RectF now = mCrop.getCroppedSize();
        // Sizes are compared after rounding, so sub-pixel differences are not reported as a crop;
        // the ratio name is recorded only when a crop is reported.
        if (Math.round(origin.width()) != Math.round(now.width()) || Math.round(origin.height()) != Math.round(now.height())) {
            samples.add("crop");
            // aspect ratio
            samples.add(String.format(Locale.US, "aspect_ratio: %s", mCrop.getAspectRatio().getName(getActivity().getResources())));
        }

        return samples;
    }

    @Override
    protected void onPreEnter() {
        super.onPreEnter();
        // Input is blocked for the enter transition and re-enabled in onPostEnter.
        mEditorView.setEnabled(false);
        ViewUtils.setEnabled((ViewGroup) getView(), false);
        installRatio();
    }

    @Override
    protected void onPostEnter() {
        super.onPostEnter();
        mBottomMenu.setEnabled(true);
        mEditorView.setEnabled(true);
        ViewUtils.setEnabled((ViewGroup) getView(), true);
    }

    @Override
    protected void onPreExit() {
        super.onPreExit();
        // Restarts the Crop and resets the rotate bar, its height, the preview bitmap and the
        // mirror flag, so the next entry begins from the draft manager's current preview.
        mCrop.stop();
        mCrop.start();
        mRotateBar.init();
        mRotateBar.setProgressHeight(20);
        mEditorView.setBitmap(getDraftManager().getPreview());
        mBottomMenu.setEnabled(false);
        mMirrored = false;
        ViewUtils.setEnabled((ViewGroup) getView(), false);
        mEditorView.setEnabled(false);
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mEditorView.setEnabled(true);
        ViewUtils.setEnabled((ViewGroup) getView(), true);
        // Ratio items are removed only after the exit transition; installRatio adds them again on
        // the next entry.
        uninstallRatio();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click outside editing enters first and still applies rotate or mirror in the same
            // click.
            if (!isEntered()) {
                enter();
            }

            if (v == mRotate) {
                mCrop.rotate();
            } else if (v == mMirror) {
                mCrop.mirror();
                mMirrored = !mMirrored;
            }
        }
    };

    private OnItemSelectedListener mSwitchAspectRatio = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // Positions follow the order in which installRatio added the items, so they index
            // mAvailableRatio directly.
            mCrop.setFixedAspectRatio(mAvailableRatio.get(position));
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seekbar progress value is used directly as the rotation degree.
            mCrop.setRotateDegree(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (!isEntered()) {
                enter();
            }
            // The bar thickens to 35 while dragged and returns to 20 on release; beginRotate and
            // finishRotate bracket the drag.
            mRotateBar.setProgressHeight(35);
            mCrop.beginRotate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mRotateBar.setProgressHeight(20);
            mCrop.finishRotate();
        }
    };

    private View.OnTouchListener mEnterEventListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isEntered()) {
                // RectF.contains is false for an empty rectangle, so touches before the first
                // placeholder layout never enter.
                if (mBounds.contains(event.getX(), event.getY())) {
                    enter();
                }
            }
            return false;
        }
    };

    private View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int width = right - left;
            int height = bottom - top;

            // Window positions of the placeholder and EditorView are subtracted to get the
            // placeholder's offset in EditorView coordinates. For example, a 1080x800 placeholder
            // at window (0, 200) over an editor at (0, 100) gives bounds (0, 100, 1080, 900).
            int[] pos = new int[2];
            v.getLocationInWindow(pos);
            int x = pos[0];
            int y = pos[1];
            mEditorView.getLocationInWindow(pos);
            x -= pos[0];
            y -= pos[1];
            mBounds.set(x, y, x + width, y + height);
            mEditorView.setCanvasBounds(mBounds);
            mEditorView.setBitmap(getDraftManager().getPreview());
            // The Crop is started only after the canvas bounds and bitmap are set, and it is
            // started again on every later layout change.
            mCrop.start();
        }
    };

    /**
     * Menu item that shows an aspect ratio's name as a centred text cell.
     */
    private class ItemWrapper implements MenuItem {

        private Crop.AspectRatio mAspectRatio;

        private ItemWrapper(Crop.AspectRatio aspectRatio) {
            mAspectRatio = aspectRatio;
        }

        @Override
        public View onInflate(Context context, ViewGroup parent) {
            TextView tv = new TextView(getActivity());
            tv.setText(mAspectRatio.getName(getActivity().getResources()));
            tv.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 gives each ratio item an equal share of the width when
            // the parent is a horizontal LinearLayout.
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            return tv;
        }
    }
}
