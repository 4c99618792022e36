package com.miui.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.ui.PhotoPageItem;
import com.miui.gallery.ui.PhotoPageVideoItem;
import com.miui.gallery.util.photoview.ItemViewInfo;
import com.xiaomi.videocomponent.videoview.GalleryVideoView;

import java.io.File;

/**
 * The photo page's pages: one a item of its {@link BaseDataSet}, in the set's order, each a {@link PhotoPageItem}
 * with the full image in its zoomable photo view, loaded through the app's Glide options ({@link GlideOptions#bigPhotoOf()}); a video shows its frame until it is
 * the page shown, then plays in the video component's {@link GalleryVideoView} over it.
 * Written from its callers (the photo page's fragment and VideoPlayManager: getCount, getDataItem).
 */
public class PhotoPageAdapter extends PagerAdapter {
    private final Context mContext;
    private BaseDataSet mDataSet;
    private View.OnClickListener mItemClickListener;

    private ViewProvider mViewProvider;
    private OnPreviewedListener mOnPreviewedListener;
    private int mPreviewPosition;

    public PhotoPageAdapter(Context context) {
        mContext = context;
    }

    /**
     * A page opened from an album's item: the page at the item's position (the enter view's, else the load params' initial one, else 0) is told to
     * the previewed listener once it is made; the provider may give the pages; a tap goes to the interaction listener.
     */
    public PhotoPageAdapter(FragmentActivity activity, int album, ImageLoadParams imageLoadParams, ViewProvider viewProvider,
                            ItemViewInfo info, OnPreviewedListener onPreviewedListener,
                            PhotoPageInteractionListener interactionListener) {
        this(activity);
        mViewProvider = viewProvider;
        mOnPreviewedListener = onPreviewedListener;
        mPreviewPosition = info != null ? info.getPosition() : imageLoadParams != null ? imageLoadParams.getInitPosition() : 0;
        if (interactionListener != null) {
            setOnItemClickListener(interactionListener);
        }
    }

    /** Gives the page of an item; null lets the adapter make its own. */
    public interface ViewProvider {
        PhotoPageItem getItemView(Context context, BaseDataItem item);
    }

    /** Told once the page that the photo page opened on is made. */
    public interface OnPreviewedListener {
        void onPreviewed(int position);
    }

    /** A tap on a page. */
    public interface PhotoPageInteractionListener extends View.OnClickListener {
    }

    /** Told when items of the page are checked or unchecked in choice mode. */
    public interface MultiChoiceModeListener {
        void onAllItemsCheckedStateChanged(boolean checked);

        void onItemCheckedStateChanged(int position, long id, boolean checked);
    }

    /** The checked positions of the page in choice mode; each change is told to the listener. */
    public class ChoiceMode {
        private final MultiChoiceModeListener mListener;
        private final java.util.Set<Integer> mChecked = new java.util.TreeSet<>();

        ChoiceMode(MultiChoiceModeListener listener) {
            mListener = listener;
        }

        public void setChecked(int position, long id, boolean checked) {
            if (position < 0 || position >= getCount()) {
                return;
            }
            if (checked ? mChecked.add(position) : mChecked.remove(position)) {
                mListener.onItemCheckedStateChanged(position, id, checked);
            }
        }

        public boolean isChecked(int position) {
            return mChecked.contains(position);
        }

        public java.util.Set<Integer> getCheckedPositions() {
            return java.util.Collections.unmodifiableSet(mChecked);
        }
    }

    private ChoiceMode mChoiceMode;

    /** Starts choice mode (nothing checked yet); null when the page has no items. */
    public ChoiceMode startActionMode(MultiChoiceModeListener listener) {
        if (getCount() == 0) {
            return null;
        }
        mChoiceMode = new ChoiceMode(listener);
        return mChoiceMode;
    }

    public ChoiceMode getChoiceMode() {
        return mChoiceMode;
    }

    protected Context getContext() {
        return mContext;
    }

    /** Shows the items of the set; the old set is the loader's to release. */
    public void setDataSet(BaseDataSet dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    public BaseDataSet getDataSet() {
        return mDataSet;
    }

    /** A tap on a page (the page shows or hides its bars). */
    public void setOnItemClickListener(View.OnClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mDataSet != null ? mDataSet.getCount() : 0;
    }

    public BaseDataItem getDataItem(int position) {
        return mDataSet != null ? mDataSet.getItem(position) : null;
    }

    /** Whether a page's image is loaded after the page is made (preview pages load theirs themselves). */
    public boolean isNeedPostInstantiateItemTask() {
        return true;
    }

    /** A page a item: a video's frame under its video view, else the zoomable photo ({@link PhotoPageImageItem}). */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BaseDataItem dataItem = getDataItem(position);
        PhotoPageItem page = mViewProvider != null && dataItem != null ? mViewProvider.getItemView(mContext, dataItem) : null;
        if (page == null) {
            page = dataItem != null && dataItem.isVideo() ? new PhotoPageVideoItem(mContext) : new PhotoPageImageItem(mContext);
        }
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dataItem != null) {
            page.swapItem(dataItem, position, isNeedPostInstantiateItemTask());
        }
        page.setOnPhotoClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onClick(v);
            }
        });
        container.addView(page);
        if (mOnPreviewedListener != null && dataItem != null && position == mPreviewPosition) {
            OnPreviewedListener listener = mOnPreviewedListener;
            mOnPreviewedListener = null;
            listener.onPreviewed(position);
        }
        return page;
    }

    /** The item's best file (the original, else its thumbnail), or for another app's item its uri. */
    public static Object getImageModel(BaseDataItem item) {
        String path = item.getPathDisplayBetter();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return new File(path);
        }
        if (item instanceof UriItem && ((UriItem) item).getUri() != null) {
            return ((UriItem) item).getUri();
        }
        return null;
    }

    public static void loadImage(ImageView image, BaseDataItem item) {
        Object model = getImageModel(item);
        if (model == null) {
            Glide.with(image).clear(image);
            image.setImageDrawable(null);
            return;
        }
        if (item.isRaw() && model instanceof File) {
            // A camera RAW photo shows the JPEG taken with it (fast display), else the RAW file itself.
            com.miui.gallery.glide.load.model.AccompanyingJpegModelLoader.register(image.getContext());
            Glide.with(image).load(new com.miui.gallery.glide.load.model.AccompanyingJpegModelLoader.RawImage(
                    ((File) model).getAbsolutePath())).apply(GlideOptions.bigPhotoOf())
                    .error(Glide.with(image).load(model).apply(GlideOptions.bigPhotoOf())).into(image);
            return;
        }
        Glide.with(image).load(model).apply(GlideOptions.bigPhotoOf()).into(image);
    }

    /**
     * Plays the video of the page (the page of a video item among the container's pages) in a video view over
     * its frame; the video views of the other pages stop and go. Returns the video view, null for a photo.
     */
    public GalleryVideoView playVideo(ViewGroup container, BaseDataItem current) {
        GalleryVideoView playing = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child instanceof FrameLayout) || !(child.getTag() instanceof BaseDataItem)) {
                continue;
            }
            FrameLayout page = (FrameLayout) child;
            GalleryVideoView videoView = findVideoView(page);
            if (child.getTag() == current && current.isVideo()) {
                Object model = getImageModel(current);
                if (videoView == null && model != null) {
                    videoView = new GalleryVideoView(mContext);
                    page.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    videoView.setDataSource(model instanceof File ? Uri.fromFile((File) model).toString() : model.toString());
                    videoView.start();
                }
                if (page instanceof PhotoPageVideoItem) {
                    ((PhotoPageVideoItem) page).bindVideoView(videoView);
                }
                playing = videoView;
            } else if (videoView != null) {
                if (page instanceof PhotoPageVideoItem) {
                    ((PhotoPageVideoItem) page).bindVideoView(null);
                }
                videoView.release(true);
                page.removeView(videoView);
            }
        }
        return playing;
    }

    private static GalleryVideoView findVideoView(FrameLayout page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof GalleryVideoView) {
                return (GalleryVideoView) page.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        if (view instanceof PhotoPageItem) {
            ((PhotoPageItem) view).release();
            GalleryVideoView videoView = findVideoView((FrameLayout) view);
            if (videoView != null) {
                videoView.release(true);
            }
        }
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** A page shows the item of its position again after the set changes. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
