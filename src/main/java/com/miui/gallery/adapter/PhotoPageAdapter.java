package com.miui.gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.UriItem;

import java.io.File;

/**
 * The photo page's pages: one a item of its {@link BaseDataSet}, in the set's order, each the full image
 * loaded through the app's Glide options ({@link GlideOptions#bigPhotoOf()}; a video shows its frame).
 * Written from its callers (the photo page's fragment and VideoPlayManager: getCount, getDataItem).
 */
public class PhotoPageAdapter extends PagerAdapter {
    private final Context mContext;
    private BaseDataSet mDataSet;
    private View.OnClickListener mItemClickListener;

    public PhotoPageAdapter(Context context) {
        mContext = context;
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

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BaseDataItem item = getDataItem(position);
        image.setTag(item);
        if (item != null) {
            image.setContentDescription(item.getTitle());
            if (isNeedPostInstantiateItemTask()) {
                loadImage(image, item);
            }
        }
        image.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onClick(v);
            }
        });
        container.addView(image);
        return image;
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
        Glide.with(image).load(model).apply(GlideOptions.bigPhotoOf()).into(image);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        if (view instanceof ImageView) {
            Glide.with(view).clear(view);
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
