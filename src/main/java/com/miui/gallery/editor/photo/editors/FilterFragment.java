/*
 * Runs a photo filter editor backed by the Camera360 manager: it shows a scrollable menu of
 * supported filters with rendered thumbnails, previews the draft image with the chosen filter and
 * its settings, and saves that choice to the draft manager. Two inputs arrive in either order: the
 * filter list, which comes once the manager is initialized, and a downscaled icon bitmap, which
 * LoadImageTask makes on a background thread. The menu adapter is built only when both exist.
 * Selecting an item updates mSelectedIndex, swaps the settings UI in the bottom menu and
 * re-renders. Settings changes are stored per filter index in mConfigureValues. Position 0 is
 * treated as the unmodified state for saving and statistics.
 */
package com.miui.gallery.editor.photo.editors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.gallery.R;
import com.miui.gallery.editor.photo.GLContext;
import com.miui.gallery.editor.photo.GLFragment;
import com.miui.gallery.editor.photo.core.ConfigureHolder;
import com.miui.gallery.editor.photo.core.FilterData;
import com.miui.gallery.editor.photo.core.Metadata;
import com.miui.gallery.editor.photo.core.Renderer;
import com.miui.gallery.editor.photo.imports.camera360.C360Manager;
import com.miui.gallery.editor.photo.imports.camera360.Camera360Entry;
import com.miui.gallery.editor.photo.imports.camera360.Camera360Renderer;
import com.miui.gallery.editor.photo.utils.ViewUtils;
import com.miui.gallery.editor.photo.widget.FilterView;
import com.miui.gallery.editor.photo.widget.menu.OnItemSelectedListener;
import com.miui.gallery.editor.photo.widget.menu.RecyclerMenu;
import com.miui.gallery.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link FilterFragment} provides capabilities to show corresponding menu and handle user events.
 */
public class FilterFragment extends GLFragment {
    private static final String TAG = "FilterFragment";

    // indicates data corresponding to RecyclerView
    private Adapter mAdapter;

    private View mEditorView;
    private RecyclerMenu mRecyclerMenu;
    private ViewGroup mBottomMenu;
    private View mProgressBar;

    // record currently selected position, default value 0 means none selected.
    private int mSelectedIndex = 0;
    // record filter data that has been loaded
    private List<FilterData> mData;
    // record corresponding configure values, it uses the index of mData as key
    private SparseArray<Object> mConfigureValues;

    /**
     * The pending icon task; onPostExecute sets it back to null, so a non-null value may still be
     * running.
     */
    private LoadImageTask mLoadImageTask;
    /**
     * Scaled copy of the draft preview, written by LoadImageTask on its background thread; it
     * stays null until that finishes, and the adapter cannot be built without it.
     */
    private Bitmap mIconBitmap;
    /**
     * Side length used for thumbnails, taken from the container height in onCreateView.
     */
    private int mIconSize;
    /**
     * Created in onCreateView and released and nulled in onDestroyView, so it is only usable
     * between those two calls.
     */
    private Camera360Renderer mRenderer;

    public FilterFragment() {
        super("_filter");
    }

    // listen to GL context callback, pause renderer when paused
    private GLContext.Callback mGLCallback = new GLContext.Callback() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {
            // Only pausing is handled here; the renderer is resumed from the fragment's own
            // onResume instead.
            mRenderer.performPause();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final C360Manager manager = C360Manager.INSTANCE;

        View root = inflater.inflate(R.layout.filter_editor, container, false);

        mIconSize = container.getHeight();
        // The container may not be laid out yet and report a height of 0; the main menu height
        // dimension is then used as the icon size.
        if (mIconSize == 0) {
            mIconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.main_menu_height);
        }

        mEditorView = manager.createEditorView(getActivity());
        mRenderer = manager.createRenderer(getActivity());
        // bind renderer to editor view
        mRenderer.bind(mEditorView);
        // Unregistered in onDestroyView; until then, a GL context pause pauses the renderer.
        getGLContext().registerCallback(mGLCallback);

        int divider = getResources().getDimensionPixelSize(R.dimen.filter_thumb_divider_size);

        mRecyclerMenu = (RecyclerMenu) root.findViewById(R.id.recycler_menu);
        // Starts at 0 to match the default mSelectedIndex.
        mRecyclerMenu.setSelectedItem(0);
        mRecyclerMenu.setItemSelectedListener(mItemSelectedListener);
        mRecyclerMenu.addItemDecoration(new DividerDecoration(divider));

        // build selector mask drawable
        int highlight = getResources().getColor(R.color.default_highlight_color);
        int borderWidth = getResources().getDimensionPixelSize(R.dimen.filter_thumb_selector_border_size);
        // An odd border width is rounded up to even so that borderWidth / 2 is exact; for example,
        // 3 becomes 4 with an inset of 2. A stroke is centred on the shape edge, so this inset
        // keeps the full stroke inside the bounds.
        if ((borderWidth & 0x01) == 0x01) {
            borderWidth++;
        }

        ShapeDrawable border = new ShapeDrawable();
        Paint borderPaint = border.getPaint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(highlight);

        int paddingWidth = getResources().getDimensionPixelSize(R.dimen.filter_thumb_selector_padding_size);
        // Same even rounding as the border width, so paddingWidth / 2 used in the inset below
        // loses nothing to integer division.
        if ((paddingWidth & 0x01) == 0x01) {
            paddingWidth++;
        }

        ShapeDrawable padding = new ShapeDrawable();
        Paint paddingPaint = padding.getPaint();
        // CLEAR erases whatever lies under this stroke, cutting a transparent ring rather than
        // painting a colour.
        paddingPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paddingPaint.setStyle(Paint.Style.STROKE);
        paddingPaint.setStrokeWidth(paddingWidth);

        // The layers draw in array order, so the clearing padding ring, which is inset further
        // than the border, is drawn over the border layer.
        LayerDrawable mask = new LayerDrawable(new Drawable[] {
                new InsetDrawable(border, borderWidth / 2),
                new InsetDrawable(padding, borderWidth / 2 + paddingWidth / 2)
        });

        mRecyclerMenu.setSelectorMask(mask);

        mProgressBar = root.findViewById(R.id.progress_view);

        // The manager may still be loading; initialize() then runs later from mInitializeListener.
        // Otherwise it runs now, after the progress bar and menu it touches have been found.
        if (!manager.isInitialized()) {
            manager.addInitializeListener(mInitializeListener);
        } else {
            initialize();
        }

        super.onCreateView(inflater, container, savedInstanceState);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any earlier unfinished task is cancelled, so only the newest task is expected to deliver
        // the icon bitmap.
        if (mLoadImageTask != null && !mLoadImageTask.isCancelled() && mLoadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = new LoadImageTask(mIconSize, this);
        mLoadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The renderer is resumed before the preview is redrawn with the current selection and
        // settings.
        mRenderer.performResume();

        renderImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getGLContext().unregisterCallback(mGLCallback);

        // The listener is still registered only if initialization never completed. Removing it
        // stops initialize() from running on views that are nulled below.
        if (!C360Manager.INSTANCE.isInitialized()) {
            C360Manager.INSTANCE.removeInitializeListener(mInitializeListener);
        }

        if (mLoadImageTask != null && !mLoadImageTask.isCancelled() && mLoadImageTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadImageTask.cancel(true);
        }

        // The renderer is destroyed while the reference is still held; the field is cleared a few
        // lines later.
        mRenderer.performDestroy();

        mRecyclerMenu.setEnabled(false);
        mRecyclerMenu.setItemSelectedListener(null);

        mRenderer = null;
        mEditorView = null;
        mRecyclerMenu = null;
        mProgressBar = null;
        mBottomMenu = null;

        // clear up configuration
        mConfigureValues = null;
        mData = null;

        mIconBitmap = null;
        mAdapter = null;
    }

    @Override
    protected boolean isModified() {
        // Selecting position 0 counts as no change.
        return mSelectedIndex != 0;
    }

    @Override
    protected View onCreateEditorView(ViewGroup container) {
        return mEditorView;
    }

    @Override
    protected View onCreateBottomMenu(ViewGroup container) {
        mBottomMenu = new FrameLayout(getActivity());
        mBottomMenu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mBottomMenu;
    }

    @Override
    protected View onCreatePartner(ViewGroup container) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.partner_camera_360, container, false);
    }

    @Override
    protected void onSave() {
        if (mSelectedIndex != 0) {
            // The selected filter and its stored configuration value are saved as single-element
            // lists. Nothing is saved for position 0.
            getDraftManager().save(new Camera360Entry(getActivity(),
                    Arrays.asList(new Metadata[] {mData.get(mSelectedIndex)}), Arrays.asList(mConfigureValues.get(mSelectedIndex))));
        }
    }

    @Override
    protected void onDiscard() {
        renderImage();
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
        // Exiting disables input and resets every filter's settings to defaults. It then selects
        // position 0 and redraws the preview, returning the editor to the unmodified state;
        // onPostExit re-enables input and removes the settings UI.
        super.onPreExit();
        mRecyclerMenu.setEnabled(false);
        ViewUtils.setEnabled(mBottomMenu, false);
        resetConfiguration();
        mRecyclerMenu.setSelectedItem(0);
        mSelectedIndex = 0;
        renderImage();
    }

    @Override
    protected void onPostExit() {
        super.onPostExit();
        mRecyclerMenu.setEnabled(true);
        ViewUtils.setEnabled(mBottomMenu, true);
        mBottomMenu.removeAllViews();
    }

    @Override
    protected List<String> onCreateStatSample() {
        List<String> values = new ArrayList<String>();
        if (mSelectedIndex != 0) {
            // getName() is used as a string resource id. The list stays empty when nothing is
            // selected.
            values.add(getString(mData.get(mSelectedIndex).getName()));
        }
        return values;
    }

    /**
     * This method renders preview bitmap if possible with corresponding {@link FilterData} and configure values
     * corresponding to {@link #mSelectedIndex}.
     */
    private void renderImage() {
        // A render task is always submitted, even if no filter is added. Before initialize() runs,
        // mData is null and the task carries the preview alone.
        Renderer.Task task = mRenderer.obtain(Renderer.Action.RENDER, getDraftManager().getPreview());

        if (mData != null && !mData.isEmpty() && mSelectedIndex >= 0) {
            FilterData data = mData.get(mSelectedIndex);
            task.add(data, mConfigureValues.get(mSelectedIndex));
        }

        task.submit(null);
    }

    /**
     * This method try to inflate menu view with corresponding metadata and configure values
     * at specified {@param index}, it's called in UI thread.
     */
    private void showBottomMenu(int index) {
        // inflate may return null for a filter without adjustable settings, leaving the bottom
        // menu empty. The stored value is applied before the listener is attached, so reselecting
        // a filter restores its earlier adjustment.
        ConfigureHolder holder = mData.get(index).getParam().inflate(getActivity());
        if (holder != null) {
            holder.setValue(mConfigureValues.get(index));
            holder.addTo(mBottomMenu);
            holder.setConfigureListener(mConfigureChangedListener);
        }
    }

    /**
     * This method will be called when SDK environment is ready.
     */
    private void initialize() {
        // Hides the loading indicator, loads the filter list and fills default settings for each
        // filter. It then attempts to build the adapter, which succeeds only if the icon bitmap is
        // already present.
        mProgressBar.setVisibility(View.GONE);
        mRecyclerMenu.setVisibility(View.VISIBLE);
        mData = C360Manager.INSTANCE.getSupportedFilters();
        mConfigureValues = new SparseArray<>(mData.size());
        resetConfiguration();

        initAdapter();
    }

    /**
     * This method initialize {@link #mAdapter} once following two conditions satisfied:
     * <p>1. {@link #mData} has been loaded</p>
     * <p>2. {@link #mIconBitmap} has been generated</p>
     */
    private void initAdapter() {
        // Called from both initialize() and LoadImageTask.onPostExecute; whichever of the two
        // finishes second creates the adapter.
        if (mData != null && mIconBitmap != null) {
            Log.d(TAG, "loaded filter data %d", mData.size());
            mAdapter = new Adapter(getActivity(), mRenderer, mIconBitmap, mData);
            mRecyclerMenu.setAdapter(mAdapter);
        }
    }

    /**
     * This method reset all configuration values with corresponding {@link FilterData}
     */
    private void resetConfiguration() {
        // Keys are appended in ascending order 0..n-1, matching list indices. For example, three
        // filters give keys 0, 1 and 2, each mapped to that filter's getDefault().
        mConfigureValues.clear();

        int index = 0;
        for (FilterData data : mData) {
            mConfigureValues.append(index++, data.getParam().getDefault());
        }
    }

    /**
     * This class indicates data corresponding to external filters' icon, which is
     * rendered through the renderer.
     */
    private static class Adapter extends RecyclerView.Adapter<FilterViewHolder> {

        private Context mContext;
        private List<FilterData> mMetadata;
        private Renderer mRenderer;
        private Bitmap mIconImage;

        public Adapter(Context context, Renderer render, Bitmap bitmap, List<FilterData> data) {
            mContext = context;
            mMetadata = data;
            mRenderer = render;
            mIconImage = bitmap;
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every item view is inflated from the first filter's metadata, so all rows share one
            // layout. This needs a non-empty list.
            return new FilterViewHolder(mMetadata.get(0).inflate(mContext));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            FilterView view = (FilterView) holder.itemView;
            FilterData data = mMetadata.get(position);
            view.setTitle(data.getName());
            // Each bind submits a PREVIEW render of the shared icon bitmap using the filter's
            // default settings, and GenerateIcon receives the result asynchronously.
            mRenderer.obtain(Renderer.Action.PREVIEW, mIconImage)
                    .add(data, data.getParam().getDefault())
                    .submit(new GenerateIcon(position, holder));
        }

        @Override
        public int getItemCount() {
            return mMetadata.size();
        }

        /**
         * This class will be called once the icon of specified position has been generated.
         */
        private static class GenerateIcon implements Renderer.RenderCallback {

            private int mPosition;
            /**
             * A soft reference, so a pending render does not by itself keep the holder reachable.
             */
            private SoftReference<FilterViewHolder> mViewHolder;

            GenerateIcon(int position, FilterViewHolder viewHolder) {
                mPosition = position;
                mViewHolder = new SoftReference<>(viewHolder);
            }

            @Override
            public void onComplete(Object output) {
                FilterViewHolder viewHolder = null;
                if (mViewHolder != null) {
                    viewHolder = mViewHolder.get();
                }

                // Holders are recycled, so the result is dropped if the holder has since been
                // bound elsewhere. For example, an icon rendered for position 3 is ignored once
                // the holder shows position 10.
                if (viewHolder != null && viewHolder.getLayoutPosition() == mPosition) {
                    FilterView view = (FilterView) viewHolder.itemView;
                    view.setImage((Bitmap) output);
                }
            }
        }
    }

    /**
     * View holder definition.
     */
    private static class FilterViewHolder extends RecyclerView.ViewHolder {

        FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * This task is used to generate a low resolution bitmap in a separated thread.
     */
    private static class LoadImageTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * A soft reference, so the task does not by itself keep a destroyed fragment reachable.
         */
        private SoftReference<FilterFragment> mFragment;
        private int mIconSize;

        LoadImageTask(int size, FilterFragment listener) {
            mFragment = new SoftReference<>(listener);
            mIconSize = size;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FilterFragment target = null;
            if (mFragment != null) {
                target = mFragment.get();
            }

            if (target != null) {
                // The smaller of the two ratios fits the longer side to mIconSize. A 1000x500
                // preview with size 200 gives min(0.2, 0.4) = 0.2, so the icon is 200x100.
                Bitmap source = target.getDraftManager().getPreview();

                Matrix matrix = new Matrix();
                float scale = Math.min((float) mIconSize / (float) source.getWidth(),
                        (float) mIconSize / (float) source.getHeight());
                matrix.setScale(scale, scale);
                target.mIconBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FilterFragment target = null;
            if (mFragment != null) {
                target = mFragment.get();
            }

            if (target != null) {
                if (result) {
                    // A null view means the view was destroyed, so no rendering or adapter setup
                    // is attempted.
                    if (target.getView() != null) {
                        // setting the adapter starts rendering of the icons
                        target.renderImage();
                        target.initAdapter();
                    }
                }
                // Clearing the field tells onViewCreated and onDestroyView that no task is
                // pending.
                target.mLoadImageTask = null;
            }
            mFragment = null;
        }
    }

    /**
     * See {@link OnItemSelectedListener}
     */
    private OnItemSelectedListener mItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int position) {
            // The first selection switches the fragment into editing mode.
            if (!isEntered()) {
                enter();
            }
            // The previous settings UI, at child 0, is removed before the new filter's UI is
            // added, so the menu shows one filter's controls at a time.
            if (mBottomMenu.getChildCount() > 0) {
                View child = mBottomMenu.getChildAt(0);
                mBottomMenu.removeView(child);
                showBottomMenu(position);
            } else {
                showBottomMenu(position);
            }

            // The index is updated before rendering, because renderImage reads it to pick the
            // filter and value.
            mSelectedIndex = position;
            renderImage();
        }
    };

    /**
     * See {@link C360Manager.InitializeListener}
     */
    private C360Manager.InitializeListener mInitializeListener = new C360Manager.InitializeListener() {
        @Override
        public void onInitialized() {
            initialize();
        }
    };

    /**
     * This class handles inner margin data between two components.
     */
    private static class DividerDecoration extends RecyclerView.ItemDecoration {

        private int mPaddingSize;

        public DividerDecoration(int size) {
            mPaddingSize = size;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item also gets left padding, so every gap is one divider wide. With a
            // divider of 8, item 0 gets (8,0,8,8) and each later item gets (0,0,8,8).
            int adapterPos = parent.getChildAdapterPosition(view);
            if (adapterPos == 0) {
                outRect.set(mPaddingSize, 0, mPaddingSize, mPaddingSize);
            } else {
                outRect.set(0, 0, mPaddingSize, mPaddingSize);
            }
        }
    }

    /**
     * See {@link ConfigureHolder.ConfigureChangedListener}, it will invoke this callback when there's any changes to corresponding UI component.
     */
    private ConfigureHolder.ConfigureChangedListener mConfigureChangedListener = new ConfigureHolder.ConfigureChangedListener() {
        @Override
        public void onConfigureChanged(Object value) {
            // The new value is stored under the selected index, so it survives reselection and is
            // what onSave writes. The preview is then re-rendered with this value.
            FilterData data = mData.get(mSelectedIndex);
            mConfigureValues.put(mSelectedIndex, value);

            mRenderer.obtain(Renderer.Action.RENDER, getDraftManager().getPreview())
                    .add(data, value)
                    .execute();
        }
    };
}
