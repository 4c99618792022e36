/*
 * Hosts a drawing editor over the draft preview. The editor view holds a Doodle, the top bar
 * offers undo and redo, and the brush menu lists one pen per BrushType plus a mosaic brush.
 * Picking a brush enters paint mode and swaps the bottom frame to that brush's own control: a
 * colour slider for pens, or a shader menu for mosaic. The slider position carries over from one
 * pen to the next. When a stroke starts, the Doodle callback builds the brush cap from the current
 * selection, and when it ends the undo and redo buttons are refreshed. Stroke and undo/redo labels
 * are collected as stat samples, and onSave hands the Doodle's export to the draft manager.
 */
package com.miui.gallery.editor.photo.editors.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.EditorFragment;
import com.miui.gallery.editor.photo.editors.base.EditorView;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.editor.photo.widget.menu.LinearMenu;
import com.miui.gallery.editor.photo.widget.menu.MenuItem;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.seekbar.ColorPickSeekBar;
import com.miui.gallery.preference.GalleryPreferences;

import java.util.ArrayList;
import java.util.List;

public class DoodleFragment extends EditorFragment {
    private LinearMenu mBrushMenu;
    /**
     * Holds at most one child, the control of the selected brush; it is replaced on each pick and
     * emptied in onPostExit.
     */
    private ViewGroup mBottomMenu;
    /**
     * Filled by initBrush in the same order as the entries of mBrushMenu, so a menu index is also
     * an index into this list.
     */
    private List<BrushItem> mBrushItems;
    private EditorView mEditorView;

    private View mTopMenu;
    private View mUndo;
    private View mRedo;

    private Doodle mDoodle;
    /**
     * Last slider position of a pen brush; -1 means none is saved yet, so a newly made slider
     * keeps the value it read from preferences.
     */
    private float mCurrentColorLocation = -1;
    /**
     * Index of the brush picked before, or -1 before the first pick; used to read the old slider
     * before switching.
     */
    private int mCurrentPosition = -1;

    /**
     * Stat labels in the order they happen: a brush name per pen stroke, "mosaic-" plus the shader
     * index, "undo" and "redo"; cleared in onPreExit.
     */
    private List<String> mStats = new ArrayList<>();

    private OnItemSelectedListener mBrushSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int id) {
            // The first pick enters editing and puts the Doodle into paint mode; later picks only
            // switch brush.
            if (!isEntered()) {
                enter();
                mDoodle.enterPaintMode();
            }
            // Save the slider of the brush being left so the next pen starts at the same colour
            // position; the mosaic brush has no slider.
            if (mCurrentPosition >= 0) {
                BrushItem brushItem = mBrushItems.get(mCurrentPosition);
                if (brushItem.mType != BrushType.MOSAIC && brushItem.mColorPicker != null) {
                    mCurrentColorLocation = brushItem.mColorPicker.getProgressScale();
                }
            }
            mCurrentPosition = id;
            BrushItem item = mBrushItems.get(id);
            // getBottomMenu creates the control on first use, so a pen item's mColorPicker is set
            // once this returns.
            View bottomView = item.getBottomMenu(getActivity());
            // Remove the previous brush's control so the frame shows only the new one.
            if (mBottomMenu.getChildCount() > 0) {
                mBottomMenu.removeViewAt(0);
            }
            mBottomMenu.addView(bottomView);

            // Apply the saved position to the new pen, overriding the preference value its slider
            // was created with.
            if (item.mType != BrushType.MOSAIC && mCurrentColorLocation >= 0) {
                item.mColorPicker.setProgressScale(mCurrentColorLocation);
            }
        }
    };

    private Doodle.Callback mDoodleCallback = new Doodle.Callback() {
        @Override
        public void onPaintStart() {
            // The brush is read when each stroke starts, so a stroke uses whatever is selected at
            // that moment.
            BrushItem brush = mBrushItems.get(mBrushMenu.getSelectedItem());
            BrushType type = brush.mType;
            if (type != BrushType.MOSAIC) {
                // Pens draw in the slider's current colour at the size fixed by their BrushType.
                int color = brush.mColorPicker.getCurrentColor();
                mDoodle.setBrush(new BrushCap.Pen(color, type.mPenSize));
                mStats.add(getString(brush.mType.mNameRes));
            } else {
                MosaicItem mosaicItem = (MosaicItem) brush;
                // Shader menu positions follow Shader.values() order because inflateShaders adds
                // items in that order.
                int position = mosaicItem.mShaderMenu.getSelectedItem();
                Shader shader = Shader.values()[position];
                // The mosaic texture is rebuilt from the Doodle's preview with 24-pixel cells each
                // time a stroke starts.
                Bitmap shaderBitmap = shader.create(mDoodle.getPreview(), 24);
                mDoodle.setBrush(new BrushCap.Mosaic(BrushType.MOSAIC.mPenSize, shaderBitmap));
                mStats.add("mosaic" + "-" + position);
            }
        }

        @Override
        public void onPaintEnd() {
            // Called after each stroke so undo becomes available as soon as there is history.
            refreshBackStack();
        }
    };

    private View.OnClickListener mUndoRedoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mUndo) {
                mDoodle.undo();
                mStats.add("undo");
            } else if (view == mRedo) {
                mStats.add("redo");
                mDoodle.redo();
            }
            // Both buttons are re-read from canUndo and canRedo after every undo or redo.
            refreshBackStack();
        }
    };

    public DoodleFragment() {
        super("_doodle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.doodle_editor, container, false);
        mBrushMenu = (LinearMenu) view.findViewById(R.id.linear_menu);
        mBrushMenu.setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.divider));
        mBrushMenu.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        int highlightColor = getActivity().getResources().getColor(R.color.default_highlight_color);
        ShapeDrawable highlightDrawable = new ShapeDrawable();
        highlightDrawable.getPaint().setColor(highlightColor);
        // SRC_ATOP keeps the highlight colour only where something is already drawn beneath it.
        highlightDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mBrushMenu.setSelectorMask(highlightDrawable);

        // initBrush adds items to mBrushMenu, so it must run after the lookup above.
        initBrush();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mUndo and mRedo are created in onCreateTopMenu, which must already have run here.
        mUndo.setOnClickListener(mUndoRedoClickListener);
        mRedo.setOnClickListener(mUndoRedoClickListener);
        mBrushMenu.setOnItemSelectedListener(mBrushSelectedListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners and the Doodle callback are detached before the fields are set to null, so
        // late events can't reach cleared fields.
        mBrushMenu.setOnItemSelectedListener(null);
        mBrushMenu.setEnabled(false);
        mBrushMenu = null;
        mBrushItems = null;

        mUndo.setOnClickListener(null);
        mRedo.setOnClickListener(null);
        mUndo = null;
        mRedo = null;
        mTopMenu = null;

        mEditorView = null;
        ViewUtils.setEnabled(mBottomMenu, false);
        mDoodle.setCallback(null);
        mBottomMenu = null;
        mDoodle = null;
    }

    @Override
    protected boolean isModified() {
        // Read into a local and null-checked because onDestroyView clears the field; the image
        // counts as modified only while undo history exists.
        final Doodle doodle = mDoodle;
        return doodle != null && doodle.canUndo();
    }

    @Override
    public View onCreateEditorView(ViewGroup container) {
        // The Doodle is installed in the view and given its callback, then loaded with the draft
        // preview before start is called.
        mEditorView = new EditorView(getActivity());
        mDoodle = new Doodle();
        mEditorView.install(mDoodle);
        mDoodle.setCallback(mDoodleCallback);
        mEditorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEditorView.setBitmap(getDraftManager().getPreview());
        mDoodle.start();
        return mEditorView;
    }

    @Override
    public View onCreateTopMenu(ViewGroup parent) {
        mTopMenu = LayoutInflater.from(getActivity()).inflate(R.layout.doodle_top_menu, parent, false);
        mUndo = mTopMenu.findViewById(R.id.doodle_undo);
        mRedo = mTopMenu.findViewById(R.id.doodle_redo);
        // Both buttons start disabled; refreshBackStack turns them on from the Doodle's history.
        mUndo.setEnabled(false);
        mRedo.setEnabled(false);
        return mTopMenu;
    }

    @Override
    public View onCreateBottomMenu(ViewGroup parent) {
        // Empty frame; brush controls are swapped in by mBrushSelectedListener.
        mBottomMenu = new FrameLayout(getActivity());
        mBottomMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mBottomMenu;
    }

    @Override
    public void onSave() {
        super.onSave();
        getDraftManager().save(mDoodle.export());
    }

    @Override
    protected List<String> onCreateStatSample() {
        // Returns a copy so later changes to mStats don't alter the sample.
        List<String> samples = new ArrayList<>();
        samples.addAll(mStats);
        return samples;
    }

    @Override
    protected void onPreEnter() {
        super.onPreEnter();
        // The brush menu stays disabled during the enter transition and is turned back on in
        // onPostEnter.
        mBrushMenu.setEnabled(false);
        refreshBackStack();
    }

    @Override
    protected void onPostEnter() {
        super.onPostEnter();
        mBrushMenu.setEnabled(true);
    }

    @Override
    protected void onPreExit() {
        super.onPreExit();
        // Leaving resets the editor: paint mode ends, the pen slider position goes to preferences,
        // the selection and stats are cleared, and the view is reloaded from the draft preview
        // before the Doodle starts again.
        mDoodle.exitPaintMode();
        mDoodle.stop();
        // Reads the brush that is still selected, so this must come before setSelectedItem(-1)
        // below.
        BrushItem item = mBrushItems.get(mBrushMenu.getSelectedItem());
        if (item.mType != BrushType.MOSAIC) {
            mCurrentColorLocation = item.mColorPicker.getProgressScale();
            GalleryPreferences.PhotoEditor.setDoodleColorLocation(mCurrentColorLocation);
        }
        mBrushMenu.setSelectedItem(-1);
        mBrushMenu.setEnabled(false);
        mEditorView.setBitmap(getDraftManager().getPreview());
        mStats.clear();
        mDoodle.start();
        refreshBackStack();
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mBrushMenu.setEnabled(true);
        // Drops the brush control so the bottom frame is empty on the next entry.
        mBottomMenu.removeAllViews();
    }

    private void initBrush() {
        // One item per BrushType, with a MosaicItem for MOSAIC, added to the list and to the menu
        // in the same order.
        mBrushItems = new ArrayList<>();
        for (BrushType type : BrushType.values()) {
            BrushItem item;
            if (type == BrushType.MOSAIC) {
                item = new MosaicItem();
            } else {
                item = new BrushItem(type);
            }
            mBrushItems.add(item);
            mBrushMenu.add(item);
        }
    }

    private void refreshBackStack() {
        // Needs mUndo, mRedo and mDoodle to be set.
        mUndo.setEnabled(mDoodle.canUndo());
        mRedo.setEnabled(mDoodle.canRedo());
    }

    /**
     * Menu entry for one brush type; it keeps the bottom control it creates and reuses it on later
     * picks.
     */
    private static class BrushItem implements MenuItem {
        private BrushType mType;
        private ColorPickSeekBar mColorPicker;

        private BrushItem(BrushType type) {
            mType = type;
        }

        @Override
        public View onInflate(Context context, ViewGroup parent) {
            View view = BrushType.inflate(context, mType);
            // Width 0 with weight 1 gives each brush an equal share of the menu row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(params);
            return view;
        }

        View getBottomMenu(Context context) {
            // Created once and returned again on later picks so its colour position is kept; the
            // first position comes from preferences.
            if (mColorPicker == null) {
                mColorPicker = new ColorPickSeekBar(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.custom_seekbar_thumb_size);
                mColorPicker.setThumbHeight(thumbSize);
                mColorPicker.setThumbWidth(thumbSize);
                mColorPicker.setLayoutParams(params);
                mColorPicker.setProgressScale(GalleryPreferences.PhotoEditor.getDoodleColorLocation());
            }

            return mColorPicker;
        }
    }

    /**
     * Mosaic brush whose bottom control is a shader menu instead of a colour slider, so its
     * mColorPicker stays null.
     */
    private static class MosaicItem extends BrushItem {
        private LinearMenu mShaderMenu;

        private MosaicItem() {
            super(BrushType.MOSAIC);
        }

        @Override
        View getBottomMenu(Context context) {
            if (mShaderMenu == null) {
                mShaderMenu = inflateShaders(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                mShaderMenu.setLayoutParams(params);
            }
            // Every pick of the mosaic brush resets the shader choice to the first Shader.
            mShaderMenu.setSelectedItem(0);
            return mShaderMenu;
        }

        private LinearMenu inflateShaders(Context context) {
            LinearMenu menu = new LinearMenu(context);
            Shader[] shaders = Shader.values();
            for (Shader shader : shaders) {
                menu.add(new ShaderItem(shader));
            }

            ShapeDrawable highlightDrawable = new ShapeDrawable();
            // Fixed highlight colour for the selected shader, masked the same way as the brush
            // menu.
            highlightDrawable.getPaint().setColor(0xff0091dc);
            highlightDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            menu.setSelectorMask(highlightDrawable);
            return menu;
        }
    }

    /**
     * Centres a shader icon in a frame that takes an equal share of the menu row.
     */
    private static class ShaderItem implements MenuItem {
        private Shader mShader;

        ShaderItem(Shader shader) {
            mShader = shader;
        }

        @Override
        public View onInflate(Context context, ViewGroup parent) {
            View imageView = Shader.inflate(context, mShader);
            FrameLayout layout = new FrameLayout(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            layout.addView(imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layout.setLayoutParams(params);
            return layout;
        }
    }
}
