package com.miui.gallery.util.photoview.preload;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the full images of the photo page's neighbours of the page shown (one on each side) into Glide's caches with
 * the page's own options ({@link GlideOptions#bigPhotoOf()}), so that a swipe shows the next photo at once; the
 * loads of the neighbours before are let go. Videos are not preloaded (their frame is the video view's).
 * Written from its provider ({@link PreloadHelperProvider}, the photo page).
 */
public class PhotoPagePreloadHelper {
    private static final int PRELOAD_RANGE = 1;

    private final Context mContext;
    private final List<Target<?>> mTargets = new ArrayList<>();

    public PhotoPagePreloadHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Preloads the neighbours of the position in the set. */
    public void preload(BaseDataSet dataSet, int position) {
        cancel();
        if (dataSet == null) {
            return;
        }
        for (int i = position - PRELOAD_RANGE; i <= position + PRELOAD_RANGE; i++) {
            if (i == position || i < 0 || i >= dataSet.getCount()) {
                continue;
            }
            BaseDataItem item = dataSet.getItem(i);
            Object model = item != null && !item.isVideo() ? PhotoPageAdapter.getImageModel(item) : null;
            if (model != null) {
                mTargets.add(Glide.with(mContext).load(model).apply(GlideOptions.bigPhotoOf()).preload());
            }
        }
    }

    /** Lets go of the preloads made so far. */
    public void cancel() {
        for (Target<?> target : mTargets) {
            Glide.with(mContext).clear(target);
        }
        mTargets.clear();
    }
}
