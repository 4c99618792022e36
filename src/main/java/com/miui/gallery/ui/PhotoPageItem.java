package com.miui.gallery.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.model.BaseDataItem;

/**
 * A page of the photo page: the item's full image in a zoomable {@link PhotoView} (a video's frame, under the video
 * view that plays it). The pager's helper finds the pages by their position ({@link PhotoPagerHelper}); HDR, OCR and
 * the subject cut-out work on its photo view. Written from its callers (getPhotoView, getDataItem).
 */
public class PhotoPageItem extends FrameLayout {
    protected final PhotoView mPhotoView;
    protected BaseDataItem mDataItem;
    private int mPosition = -1;

    public PhotoPageItem(Context context) {
        super(context);
        mPhotoView = new PhotoView(context);
        addView(mPhotoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the item of the pager's position; its image is loaded now unless the adapter loads it later. */
    public void swapItem(BaseDataItem item, int position, boolean load) {
        mDataItem = item;
        mPosition = position;
        setTag(item);
        mPhotoView.setTag(item);
        mPhotoView.setContentDescription(item != null ? item.getTitle() : null);
        if (load) {
            loadImage();
        }
    }

    /** Loads the item's full image into the photo view through the app's Glide pipeline. */
    public void loadImage() {
        if (mDataItem != null) {
            PhotoPageAdapter.loadImage(mPhotoView, mDataItem);
        }
    }

    /** A tap on the photo (the page shows or hides its bars). */
    public void setOnPhotoClickListener(View.OnClickListener listener) {
        mPhotoView.setOnClickListener(listener);
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    public BaseDataItem getDataItem() {
        return mDataItem;
    }

    /** The position of the page's item in the pager's adapter. */
    public int getPosition() {
        return mPosition;
    }

    /**
     * The page leaves the pager: its image request is let go (through the app's request manager, which finds the
     * request's own one, so that a page let go with its destroyed activity is released too).
     */
    public void release() {
        Glide.with(mPhotoView.getContext().getApplicationContext()).clear(mPhotoView);
    }
}
