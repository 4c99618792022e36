package com.miui.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.Config;
import com.miui.gallery.R;
import com.miui.gallery.adapter.SyncStateDisplay;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.util.uil.CloudImageHolder;
import com.miui.gallery.util.uil.CloudImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.Set;

/**
 * A media cell of the grids: the thumbnail, square unless a subclass says otherwise, with its
 * marks on top (video length or type, favorite, the "best of similar" star) and, in choice mode, a
 * check box and a mask that dims a cell that can't be picked. The marks are made on first use
 * (ensureStubInflate makes them at once).
 */
public class MicroThumbGridItem extends FrameLayout implements Checkable {
    protected ImageView mImageView;
    protected TextView mTypeIndicator;
    protected View mFavoriteIndicator;
    protected ImageView mSimilarStar;
    protected CheckBox mCheckBox;
    protected View mBackgroundMask;
    private boolean mCheckable;
    private boolean mSimilarMarkEnable;
    private boolean mIsSimilarBestImage;
    /** The image view as the image loader's target, and the size it decodes for (the micro thumbnail's). */
    protected ImageViewAware mImageAware;
    protected ImageSize mImageSize;

    public MicroThumbGridItem(Context context) {
        this(context, null);
    }

    public MicroThumbGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setId(R.id.micro_thumb);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageAware = new ImageViewAware(mImageView);
        mImageSize = Config.ThumbConfig.get().sMicroTargetSize;
    }

    /** Shows the cloud image that the holder names, in the holder's kind and size, keeping what is shown till then. */
    protected void bindCloudImage(CloudImageHolder holder) {
        CloudImageLoader.getInstance().displayImage(holder.getUri(), holder.getDownloadType(), mImageView,
                holder.getDisplayImageOptions(), holder.getImageSize(), holder.getRegionDecodeRect(), true, false);
    }

    /** Whether the cell is as high as it is wide. */
    public boolean isSquareItem() {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSquareItem()) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Makes the marks, the check box and the mask now rather than on first use. */
    public void ensureStubInflate() {
        getTypeIndicator();
        getFavoriteIndicator();
        getSimilarStar();
        getCheckBox();
        getBackgroundMask();
    }

    public ImageView getBackgroundImageView() {
        return mImageView;
    }

    public TextView getTypeIndicator() {
        if (mTypeIndicator == null) {
            mTypeIndicator = new TextView(getContext());
            mTypeIndicator.setTextColor(Color.WHITE);
            mTypeIndicator.setShadowLayer(2f, 0f, 0f, Color.BLACK);
            mTypeIndicator.setVisibility(GONE);
            addView(mTypeIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
        }
        return mTypeIndicator;
    }

    public View getFavoriteIndicator() {
        if (mFavoriteIndicator == null) {
            ImageView favorite = new ImageView(getContext());
            favorite.setImageResource(R.drawable.icon_gallery_favorite_logo);
            favorite.setVisibility(GONE);
            mFavoriteIndicator = favorite;
            addView(mFavoriteIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        return mFavoriteIndicator;
    }

    private ImageView getSimilarStar() {
        if (mSimilarStar == null) {
            mSimilarStar = new ImageView(getContext());
            mSimilarStar.setImageResource(R.drawable.icon_gallery_favorite_logo_sticky);
            mSimilarStar.setVisibility(GONE);
            addView(mSimilarStar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        }
        return mSimilarStar;
    }

    public CheckBox getCheckBox() {
        if (mCheckBox == null) {
            mCheckBox = new CheckBox(getContext());
            mCheckBox.setButtonDrawable(R.drawable.grid_item_checkbox);
            mCheckBox.setClickable(false);
            mCheckBox.setVisibility(mCheckable ? VISIBLE : GONE);
            addView(mCheckBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        }
        return mCheckBox;
    }

    public View getBackgroundMask() {
        if (mBackgroundMask == null) {
            mBackgroundMask = new View(getContext());
            mBackgroundMask.setBackgroundColor(0x99FFFFFF);
            mBackgroundMask.setVisibility(GONE);
            addView(mBackgroundMask, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mBackgroundMask;
    }

    /** Loads the file (else the download uri) with the options, showing the preview decode first. */
    public void bindImage(String path, Uri downloadUri, RequestOptions options, RequestOptions previewOptions) {
        Object model = path != null ? path : downloadUri;
        Glide.with(mImageView).load(model).apply(options)
                .thumbnail(Glide.with(mImageView).load(model).apply(previewOptions))
                .into(mImageView);
    }

    /** Loads the file (else the download uri) as a micro thumbnail with the options. */
    public void bindImage(String path, Uri downloadUri, RequestOptions options) {
        bindImage(path, downloadUri, DownloadType.MICRO, options);
    }

    public void bindImage(String path, Uri downloadUri, DownloadType type, RequestOptions options) {
        BindImageHelper.bindImage(path, downloadUri, type, mImageView, options);
    }

    /**
     * A video shows its length (the duration is in seconds); anything else no type mark. The
     * special types (burst 1007, time burst 1024, ...) have no mark of their own here.
     */
    public void bindIndicator(String mimeType, long duration, Set<Integer> specialTypes) {
        if (mimeType != null && mimeType.startsWith("video/")) {
            updateTypeIndicator(VISIBLE, DateUtils.formatElapsedTime(duration), 0);
        } else {
            updateTypeIndicator(GONE, null, 0);
        }
    }

    /** Shows the type mark with the text and, unless 0, the icon before it. */
    public void updateTypeIndicator(int visibility, CharSequence text, int iconRes) {
        if (visibility != VISIBLE && mTypeIndicator == null) {
            return;
        }
        TextView indicator = getTypeIndicator();
        indicator.setVisibility(visibility);
        indicator.setText(text);
        indicator.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void bindFavoriteIndicator(boolean isFavorite) {
        if (!isFavorite && mFavoriteIndicator == null) {
            return;
        }
        getFavoriteIndicator().setVisibility(isFavorite ? VISIBLE : GONE);
    }

    /** The lists show no sync state in SCENE_NONE, the only scene there is. */
    public void bindSyncIndicator(long id, int syncState, SyncStateDisplay.DisplayScene scene) {
    }

    /** Whether the cell may show the "best of similar" star at all. */
    public void setSimilarMarkEnable(boolean enable) {
        mSimilarMarkEnable = enable;
        refreshSimilarStar();
    }

    public void setIsSimilarBestImage(boolean isBest) {
        mIsSimilarBestImage = isBest;
        refreshSimilarStar();
    }

    private void refreshSimilarStar() {
        boolean show = mSimilarMarkEnable && mIsSimilarBestImage;
        if (!show && mSimilarStar == null) {
            return;
        }
        getSimilarStar().setVisibility(show ? VISIBLE : GONE);
    }

    /** In choice mode the check box shows; out of it the cell is unchecked. */
    @Override
    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
        if (checkable) {
            getCheckBox().setVisibility(VISIBLE);
        } else if (mCheckBox != null) {
            mCheckBox.setChecked(false);
            mCheckBox.setVisibility(GONE);
        }
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    /** The listener that a tap on the check box calls. */
    public void setCheckableListener(View.OnClickListener listener) {
        CheckBox checkBox = getCheckBox();
        checkBox.setClickable(listener != null);
        checkBox.setOnClickListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        getCheckBox().setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /** Stops the cell's image load and lets go of its image. */
    public void recycle() {
        Glide.with(mImageView).clear(mImageView);
    }
}
