/*
 * Edits a photo with adjustments supplied by C360Manager and previews them through a
 * Camera360Renderer bound to its own editor view. Once the manager is initialized, the adjustment
 * list fills a menu. Picking an entry puts that adjustment's control into the bottom menu. Each
 * value change is stored under the entry's list position and triggers a re-render. On save, the
 * stored values are paired with their adjustments in list order and handed to the draft manager.
 * initialize() needs the views set up in onCreateView, so it runs from there or later through the
 * manager's listener.
 */
package com.miui.gallery.editor.photo.editors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.GLContext;
import com.miui.gallery.editor.photo.GLFragment;
import com.miui.gallery.editor.photo.core.AdjustData;
import com.miui.gallery.editor.photo.core.ConfigureHolder;
import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.editor.photo.core.Renderer;
import com.miui.gallery.editor.photo.imports.camera360.C360Manager;
import com.miui.gallery.editor.photo.imports.camera360.Camera360Entry;
import com.miui.gallery.editor.photo.imports.camera360.Camera360Renderer;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.menu.RecyclerMenu;

import java.util.ArrayList;
import java.util.List;

public class AdjustFragment extends GLFragment {
    private static final String TAG = "AdjustFragment";
    private View mEditorView;
    private RecyclerMenu mRecyclerMenu;
    private ViewGroup mBottomMenu;
    private View mProgressView;

    private Camera360Renderer mRenderer;
    private Adapter mAdapter;
    private List<AdjustData> mMetaData;
    /**
     * Keys are positions in mMetaData, and only adjustments that have a value have a key; the
     * field stays null until initialize() runs.
     */
    private SparseArray<Object> mSelectedParams;
    /**
     * -1 means no menu entry is selected; onPreExit passes it to setSelectedItem to clear the
     * highlight.
     */
    private int mCurrentItem = -1;

    /**
     * Used only when the manager is not yet initialized in onCreateView, so that initialize() runs
     * later.
     */
    private C360Manager.InitializeListener mInitializeListener = new C360Manager.InitializeListener() {
        @Override
        public void onInitialized() {
            initialize();
        }
    };

    private GLContext.Callback mGLCallback = new GLContext.Callback() {

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            // Resume is handled instead in the fragment's own onResume, which also re-renders.
            mRenderer.performPause();
        }
    };

    private OnItemSelectedListener mItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // The first selection enters editing mode before its control is shown.
            if (!isEntered()) {
                enter();
            }
            // The bottom menu holds one control at a time, so the previous control is removed
            // before the new one is added.
            if (mBottomMenu.getChildCount() > 0) {
                View child = mBottomMenu.getChildAt(0);
                mBottomMenu.removeView(child);
                showBottomMenu(position);
            } else {
                showBottomMenu(position);
            }
            mCurrentItem = position;
            // Passing true sends the task through submit(null); value changes pass false and use
            // execute() instead.
            renderImage(true);
        }
    };

    private ConfigureHolder.ConfigureChangedListener mConfigureChangedListener = new ConfigureHolder.ConfigureChangedListener() {
        @Override
        public void onConfigureChanged(Object value) {
            // Replaces any earlier value for the selected adjustment, so each position holds at
            // most one value.
            mSelectedParams.put(mCurrentItem, value);
            renderImage(false);
        }
    };

    public AdjustFragment() {
        super("_enhance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The editor view is created here and kept, because onCreateEditorView later returns this
        // same view.
        C360Manager manager = C360Manager.INSTANCE;

        mEditorView = manager.createEditorView(getActivity());
        mRenderer = manager.createRenderer(getActivity());
        mRenderer.bind(mEditorView);
        getGLContext().registerCallback(mGLCallback);

        View view = inflater.inflate(R.layout.adjust_editor, container, false);
        mRecyclerMenu = (RecyclerMenu) view.findViewById(R.id.recycler_menu);
        int span = getActivity().getResources().getInteger(R.integer.max_span_of_adjust_menu);
        mRecyclerMenu.setMaxSpan(span);
        int color = getActivity().getResources().getColor(R.color.default_highlight_color);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setColor(color);
        // SRC_ATOP paints the highlight color only where the item already has pixels, tinting its
        // content rather than filling its bounds.
        shapeDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mRecyclerMenu.setSelectorMask(shapeDrawable);
        Drawable divider = getActivity().getResources().getDrawable(R.drawable.divider);
        mRecyclerMenu.addItemDecoration(new DividerDecoration(divider));
        mRecyclerMenu.setItemSelectedListener(mItemSelectedListener);
        mProgressView = view.findViewById(R.id.progress_view);

        // initialize() hides the progress view and shows the menu, so until the manager is ready
        // only the progress view is shown.
        if (!manager.isInitialized()) {
            manager.addInitializeListener(mInitializeListener);
        } else {
            initialize();
        }
        // The superclass result is ignored, and this fragment returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mRenderer.performResume();
        renderImage(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getGLContext().unregisterCallback(mGLCallback);
        // While the manager is still uninitialized the listener is pending, and removing it keeps
        // initialize() from touching views that are being cleared below.
        if (!C360Manager.INSTANCE.isInitialized()) {
            C360Manager.INSTANCE.removeInitializeListener(mInitializeListener);
        }
        // The renderer is destroyed before its reference is dropped, and every field goes back to
        // its pre-creation state, with mCurrentItem at -1.
        mRenderer.performDestroy();
        mRenderer = null;
        mSelectedParams = null;
        mMetaData = null;
        mAdapter = null;
        mRecyclerMenu.setItemSelectedListener(null);
        mRecyclerMenu.setEnabled(false);
        mEditorView = null;
        mRecyclerMenu = null;
        mBottomMenu = null;
        mCurrentItem = -1;
    }

    @Override
    protected boolean isModified() {
        // Counts as modified only when at least one adjustment has a value; before initialize()
        // the params are null and this returns false.
        return mSelectedParams != null && mSelectedParams.size() > 0;
    }

    @Override
    protected View onCreateEditorView(ViewGroup parent) {
        return mEditorView;
    }

    @Override
    protected View onCreateBottomMenu(ViewGroup parent) {
        mBottomMenu = new FrameLayout(getActivity());
        mBottomMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mBottomMenu;
    }

    @Override
    protected View onCreatePartner(ViewGroup parent) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.partner_camera_360, parent, false);
    }

    @Override
    protected void onSave() {
        List<Metadata> metadata = new ArrayList<Metadata>();
        List<Object> params = new ArrayList<Object>();

        int count = 0;
        // The loop stops once it has found as many values as are stored. For example, with values
        // at positions 1 and 4 of six adjustments, it ends after i=4 and saves [m1, m4] with [p1,
        // p4].
        for (int i = 0; i < mMetaData.size() && count < mSelectedParams.size(); i++) {
            Object param = mSelectedParams.get(i);
            if (param != null) {
                metadata.add(mMetaData.get(i));
                params.add(param);
                count++;
            }
        }
        // Nothing is saved when no adjustment has a value.
        if (!metadata.isEmpty()) {
            getDraftManager().save(new Camera360Entry(getActivity(), metadata, params));
        }
    }

    @Override
    protected void onDiscard() {
        renderImage(true);
    }

    @Override
    protected void onPreEnter() {
        super.onPreEnter();
        mRecyclerMenu.setEnabled(false);
    }

    @Override
    protected void onPostEnter() {
        super.onPostEnter();
        mRecyclerMenu.setEnabled(true);
    }

    @Override
    protected void onPreExit() {
        super.onPreExit();
        // Clearing the values makes the render below show the unadjusted preview and makes
        // isModified() false.
        mSelectedParams.clear();
        mRecyclerMenu.setEnabled(false);
        mCurrentItem = -1;
        mRecyclerMenu.setSelectedItem(mCurrentItem);
        renderImage(true);
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mRecyclerMenu.setEnabled(true);
        // The bottom control is removed only after the exit transition, so it stays visible while
        // the exit runs.
        mBottomMenu.removeAllViews();
    }

    @Override
    protected List<String> onCreateStatSample() {
        List<String> samples = new ArrayList<String>();
        // Uses the same position walk as onSave, collecting the display name of each adjustment
        // that has a value, in list order.
        if (mSelectedParams.size() > 0) {
            int count = 0;
            for (int i = 0; i < mMetaData.size() && count < mSelectedParams.size(); i++) {
                Object param = mSelectedParams.get(i);
                if (param != null) {
                    samples.add(getActivity().getString(mMetaData.get(i).getName()));
                    count++;
                }
            }
        }
        return samples;
    }

    private void showBottomMenu(int index) {
        // The adjustment may inflate no control, and then nothing is shown. When it does, any
        // stored value is restored so that revisiting an entry shows its earlier setting.
        ConfigureHolder holder = mMetaData.get(index).getParam().inflate(getActivity());
        if (holder != null) {
            Object value = mSelectedParams.get(index);
            if (value != null) {
                holder.setValue(value);
            }
            holder.setConfigureListener(mConfigureChangedListener);
            holder.addTo(mBottomMenu);
        }
    }

    private void initialize() {
        // The selected values restart empty each time the adjustment list is loaded.
        mMetaData = C360Manager.INSTANCE.getSupportedAdjusts();
        mSelectedParams = new SparseArray<Object>();
        mAdapter = new Adapter(getActivity(), mMetaData);
        mRecyclerMenu.setAdapter(mAdapter);
        mProgressView.setVisibility(View.GONE);
        mRecyclerMenu.setVisibility(View.VISIBLE);
    }

    private void renderImage(boolean complete) {
        // The task starts from the draft's preview image and gets every stored value in list
        // order. With null params it carries no adjustments.
        Renderer.Task task = mRenderer.obtain(Renderer.Action.RENDER, getDraftManager().getPreview());
        if (mSelectedParams != null) {
            int count = 0;
            for (int i = 0; i < mMetaData.size() && count < mSelectedParams.size(); i++) {
                Object value = mSelectedParams.get(i);
                if (value != null) {
                    task.add(mMetaData.get(i), value);
                    count++;
                }
            }
        }
        if (complete) {
            task.submit(null);
        } else {
            task.execute();
        }
    }

    /**
     * Shows one menu row for each adjustment, in list order, so a row's position matches the keys
     * in mSelectedParams.
     */
    private static class Adapter extends RecyclerView.Adapter<AdjustViewHolder> {
        private List<AdjustData> mMetadata;
        private LayoutInflater mInflater;

        public Adapter(Context context, List<AdjustData> metadata) {
            mMetadata = metadata;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustViewHolder(mInflater.inflate(R.layout.menu_label_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AdjustViewHolder holder, int position) {
            AdjustData data = mMetadata.get(position);
            holder.setLabel(data.getName());
            holder.setIcon(data.getIcon());
        }

        @Override
        public int getItemCount() {
            return mMetadata.size();
        }
    }

    private static class AdjustViewHolder extends RecyclerView.ViewHolder {
        private TextView mLabel;

        AdjustViewHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.label);
        }

        void setLabel(int resId) {
            mLabel.setText(resId);
        }

        void setIcon(int resId) {
            // The icon is placed above the label text as its top compound drawable.
            mLabel.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    /**
     * Leaves a 1-pixel gap before every item except the first and paints the divider drawable into
     * that gap.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDrawable;

        private DividerDecoration(Drawable divider) {
            mDrawable = divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int top = 0;
            final int bottom = parent.getHeight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // The gap spans from the child's decorated left edge to its real left edge and
                // covers the full height of the list. For example, with a decorated left of 100
                // and a child left of 101, the drawable is 1 pixel wide.
                if (parent.getChildLayoutPosition(child) != 0) {
                    final int left = layoutManager.getDecoratedLeft(child);
                    final int right = child.getLeft();
                    mDrawable.setBounds(left, top, right, bottom);
                    mDrawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) != 0) {
                // This 1-pixel left offset creates the gap that onDrawOver fills.
                outRect.set(1, 0, 0, 0);
            }
        }
    }
}
