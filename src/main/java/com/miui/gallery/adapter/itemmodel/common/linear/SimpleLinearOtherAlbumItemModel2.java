/*
 * Binds a linear-list album row whose cover is either a grid of four small thumbnails or one big
 * image, chosen by how many covers the item data supplies: three or more fill the grid, one or two
 * show the first cover big, and none shows the default empty cover big. Covers are bound only when
 * the item data is an OtherAlbumGridCoverViewBean. Each bind first switches ratio layout on or off
 * by drag state, then hides the views the chosen mode does not use. The pin indicator, resolved
 * once in the constructor, decides whether the cover views get a blurred shadow.
 */
package com.miui.gallery.adapter.itemmodel.common.linear;

import android.graphics.BlurMaskFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.epoxy.EpoxyAdapter;
import com.miui.gallery.R;
import com.miui.gallery.adapter.GallerySimpleEpoxyAdapter;
import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;
import com.miui.gallery.adapter.itemmodel.common.CommonAlbumItemModel;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.pinned.help.PinnedBlurMaskHelper;
import com.miui.gallery.pinned.help.ShadowMaskConfig;
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils;
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper;
import com.miui.gallery.ui.album.main.viewbean.OtherAlbumGridCoverViewBean;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.widget.WHRatioImageView;
import com.miui.itemdrag.WrapperSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleLinearOtherAlbumItemModel2<DATA extends AlbumDetailInfoProvider, VH extends SimpleLinearOtherAlbumItemModel2.ViewHolder> extends CommonAlbumItemModel<DATA, VH> {
    /**
     * Micro-thumbnail options whose placeholder, error and fallback are all the default empty
     * cover; autoClone makes later calls such as placeholder() return a copy instead of changing
     * this shared instance.
     */
    public final RequestOptions mRequestOptions;
    /**
     * Pin indicator drawable id, where -1 means no indicator and no shadow on the covers.
     */
    public int indicateResource = -1;
    /**
     * Ids of the four grid slots in display order; slot index i in every bind loop maps to entry i
     * here.
     */
    public static List<Integer> sAlbumCoverImageViewIds = new ArrayList<>(4);

    static {
        sAlbumCoverImageViewIds.add(R.id.album_cover_first);
        sAlbumCoverImageViewIds.add(R.id.album_cover_second);
        sAlbumCoverImageViewIds.add(R.id.album_cover_third);
        sAlbumCoverImageViewIds.add(R.id.album_cover_fourth);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_coveraggregation_other_item_linear;
    }

    public SimpleLinearOtherAlbumItemModel2(DATA data) {
        this(data.getId(), data);
    }

    public SimpleLinearOtherAlbumItemModel2(long id, DATA data) {
        super(id, data);
        mRequestOptions = GlideOptions.microThumbOf()
                .placeholder(R.drawable.pinned_gallery_default_empty_cover)
                .error(R.drawable.pinned_gallery_default_empty_cover)
                .fallback(R.drawable.pinned_gallery_default_empty_cover)
                .autoClone();
        // Only a CommonAlbumItemViewBean whose source is an Album gets an indicator; the value is
        // not recomputed on later binds, so a changed pin type needs a new model.
        if (data instanceof CommonAlbumItemViewBean) {
            CommonAlbumItemViewBean commonAlbumItemViewBean = (CommonAlbumItemViewBean) data;
            Object source = commonAlbumItemViewBean.getSource();
            if (source instanceof Album) {
                Album album = (Album) source;
                int pinType = AlbumMaskMenuHelper.getPinType(album);
                indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(pinType, null);
            }
        }
    }

    @Override
    public void bindData(VH holder) {
        super.bindData(holder);
        if (getItemData() != null) {
            AlbumDetailInfoProvider data = getItemData();
            // Covers are bound only for OtherAlbumGridCoverViewBean data; other data types leave
            // the cover views as they were.
            if (data instanceof OtherAlbumGridCoverViewBean) {
                List<BaseAlbumCover> albumCovers = data.getAlbumCovers();
                internalBindCovers(holder, albumCovers);
            }
        }
    }

    @Override
    public void bindPartialData(VH holder, List<Object> payLoads) {
        super.bindPartialData(holder, payLoads);
        AlbumDetailInfoProvider data = getItemData();
        // Partial binds redo the whole cover layout, exactly as a full bind does.
        if (data != null && data instanceof OtherAlbumGridCoverViewBean) {
            List<BaseAlbumCover> albumCovers = data.getAlbumCovers();
            internalBindCovers(holder, albumCovers);
        }
    }

    public void internalBindCovers(ViewHolder holder, List<BaseAlbumCover> list) {
        // 重新设置view的宽高比
        relayoutCovers(holder);
        // 根据封面数量显示不同的封面UI
        int size = list == null ? 0 : list.size();
        // Example: five covers go to the grid with only the first four shown, two covers show only
        // the first as the big image, and a null or empty list shows the default cover.
        if (size >= 3) {
            bindMultiCovers(holder, list);
            return;
        }
        // 此时的封面数量只有1或者2
        if (size > 0) {
            bindSingleCover(holder, list);
            return;
        }
        bindDefaultCover(holder);
    }

    /**
     * Fills all four grid slots from the list; slots past its end get a null cover, so with three
     * covers the fourth slot shows only the request options' empty-cover drawable.
     */
    public void bindMultiCovers(ViewHolder holder, List<BaseAlbumCover> list) {
        DATA data = getItemData();
        if (data == null) {
            return;
        }
        // 封面数量大于等于3，显示多个封面
        holder.goneBigImageViewIfNeed();
        int size = list == null ? 0 : list.size();
        if (size == 0) {
            return;
        }
        // The big view has already been hidden, and getImageView makes each grid slot visible as
        // it is fetched.
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, holder);
            BaseAlbumCover baseAlbumCover = i >= size ? null : list.get(i);
            if (imageView == null) {
                // A missing view stops the loop, which leaves the later slots unbound and
                // untagged.
                return;
            }
            if (i == 0) {
                // Only the first slot takes the indicator shadow setting.
                configIndicatorBgBlurIfNeeded(imageView);
            }
            bindSingleCover(baseAlbumCover, imageView, getCoverDisplayImageOptionsByPosition(data, imageView, i));
            // The tag is written after the load starts, so the next bind of the same album id
            // finds it and fades in from the drawable shown now.
            imageView.setTag(R.id.tag_album_multi_covers, data);
        }
    }

    public void bindDefaultCover(ViewHolder holder) {
        // 无封面，用默认封面铺满
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, holder);
            // Fetching the slot makes it visible and caches it in the holder, so it has to be
            // hidden again here.
            gone(imageView);
        }
        ImageView coverBigView = holder.getBigImageView();
        configIndicatorBgBlurIfNeeded(coverBigView);
        // Clears any foreground a recycled view still carries before the view is shown.
        coverBigView.setForeground(null);
        coverBigView.setVisibility(View.VISIBLE);
        // No cover path is passed, so the shown picture depends on mRequestOptions, whose
        // placeholder, error and fallback are all the default empty cover.
        bindImage(coverBigView, mRequestOptions);
    }

    public void bindSingleCover(ViewHolder holder, List<BaseAlbumCover> list) {
        // 封面数量小于3，显示一个大图的封面
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, holder);
            gone(imageView);
        }
        ImageView coverBigView = holder.getBigImageView();
        configIndicatorBgBlurIfNeeded(coverBigView);
        coverBigView.setForeground(null);
        coverBigView.setVisibility(View.VISIBLE);
        // The big view always uses mRequestOptions, so unlike grid slots it never fades from an
        // earlier drawable; the list is non-empty here because internalBindCovers calls this only
        // for one or two covers.
        bindSingleCover(list.get(0) == null ? null : list.get(0), coverBigView, getCoverDisplayImageOptionsByPosition(0));
    }

    @Nullable
    public ImageView getImageView(int i, ViewHolder holder) {
        // Indices past the four known slots return null, which the bind loops treat as the end.
        if (i >= sAlbumCoverImageViewIds.size()) {
            return null;
        }
        int imageViewId = sAlbumCoverImageViewIds.get(i);
        holder.initImageViewById(imageViewId);
        ImageView imageView = holder.getImageViewById(imageViewId);
        // Every fetched slot is made visible, so callers that want it hidden must hide it
        // afterwards.
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    public void bindSingleCover(BaseAlbumCover baseAlbumCover, ImageView imageView, RequestOptions requestOptions) {
        // A null cover binds without a path, which leaves the image to the request options.
        if (baseAlbumCover == null) {
            bindImage(imageView, requestOptions);
        } else {
            bindImage(imageView, baseAlbumCover.coverPath, baseAlbumCover.coverUri, requestOptions);
        }
    }

    public RequestOptions getCoverDisplayImageOptionsByPosition(int position) {
        return mRequestOptions;
    }

    public RequestOptions getCoverDisplayImageOptionsByPosition(AlbumDetailInfoProvider data, ImageView imageView, int position) {
        // The tag holds the item data this view last showed in grid mode.
        Object tag = imageView.getTag(R.id.tag_album_multi_covers);
        Drawable drawable = imageView.getDrawable();
        // Example: rebinding album id 7 into a slot tagged with album 7 that still has a drawable
        // reuses that drawable as the placeholder; a different id or no drawable falls back to
        // mRequestOptions.
        if (tag instanceof AlbumDetailInfoProvider && drawable != null && data.getId() == ((AlbumDetailInfoProvider) tag).getId()) {
            // 如果imageview之前已经显示过这个album的封面，则先展示之前那张封面再渐变到新的封面
            return mBindPartialCoverOptions.placeholder(drawable);
        }
        return mRequestOptions;
    }

    public final void relayoutCovers(ViewHolder holder) {
        holder.getBindingAdapter();
        // The drag state is read once and applied to all four grid slots and the big view, so
        // ratio-driven layout is ignored while a drag is in progress.
        boolean isDragging = isDragging(holder);
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, holder);
            if (imageView == null) {
                break;
            }
            if (imageView instanceof WHRatioImageView) {
                ((WHRatioImageView) imageView).setIgnoreLayout(isDragging);
            }
        }
        ImageView bigImageView = holder.getBigImageView();
        if (bigImageView instanceof WHRatioImageView) {
            ((WHRatioImageView) bigImageView).setIgnoreLayout(isDragging);
        }
    }

    public boolean isDragging(ViewHolder holder) {
        // The adapter may be the gallery adapter itself or a WrapperSource whose source is that
        // adapter.
        RecyclerView.Adapter bindingAdapter = holder.getBindingAdapter();
        if (bindingAdapter instanceof GallerySimpleEpoxyAdapter) {
            return ((GallerySimpleEpoxyAdapter) bindingAdapter).isDragging();
        }
        if (bindingAdapter instanceof WrapperSource) {
            Object source = ((WrapperSource) bindingAdapter).getSource();
            if (source instanceof GallerySimpleEpoxyAdapter) {
                return ((GallerySimpleEpoxyAdapter) source).isDragging();
            }
        }
        // Any other adapter, including none at all, counts as dragging, so ratio layout stays
        // ignored.
        return true;
    }


    public final boolean needShowIndicator() {
        return indicateResource != -1;
    }

    /**
     * When an indicator is shown, installs a new blur-shadow helper with zero offset and a 25dp
     * normal blur; otherwise clears any helper so a recycled view does not keep another item's
     * shadow. Views of other types are left alone.
     */
    public final void configIndicatorBgBlurIfNeeded(ImageView view) {
        if (needShowIndicator()) {
            if (view instanceof WHRatioRoundedBlurMaskImageView) {
                ShadowMaskConfig shadowMaskConfig = new ShadowMaskConfig();
                shadowMaskConfig.setShadowColor(ResourceUtils.getColor(R.color.black_15_transparent))
                        .setOffXDp(0f)
                        .setOffYDp(0f)
                        .setBlurRadiusDp(25f)
                        .setBlurStyle(BlurMaskFilter.Blur.NORMAL);
                // A new helper is built on every call, not reused between binds.
                PinnedBlurMaskHelper blurMaskHelper = new PinnedBlurMaskHelper(view.getContext(), shadowMaskConfig);
                ((WHRatioRoundedBlurMaskImageView) view).setBlurMaskHelper(blurMaskHelper);
            }
        } else {
            if (view instanceof WHRatioRoundedBlurMaskImageView) {
                ((WHRatioRoundedBlurMaskImageView) view).clearHelper();
            }
        }
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        return new EpoxyAdapter.IViewHolderCreator<VH>() {
            @Override
            public VH create(View view) {
                return (VH) new ViewHolder(view);
            }
        };
    }

    public static class ViewHolder extends CommonAlbumItemModel.ViewHolder {
        public ImageView mAlbumCoverFirst;
        public ImageView mAlbumCoverSecond;
        public ImageView mAlbumCoverThird;
        public ImageView mAlbumCoverFourth;
        public ImageView mAlbumCoverBig;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the big view is looked up at construction; grid slots are looked up on first
            // use through initImageViewById.
            mAlbumCoverBig = (ImageView) findViewById(R.id.album_cover_big);
        }

        /**
         * Looks up each grid slot at most once and caches it in its field; ids that are not grid
         * slots are ignored.
         */
        public void initImageViewById(int viewId) {
            switch (viewId) {
                case R.id.album_cover_first:
                    if (mAlbumCoverFirst == null) {
                        mAlbumCoverFirst = (ImageView) findViewById(viewId);
                    }
                    break;
                case R.id.album_cover_second:
                    if (mAlbumCoverSecond == null) {
                        mAlbumCoverSecond = (ImageView) findViewById(viewId);
                    }
                    break;
                case R.id.album_cover_third:
                    if (mAlbumCoverThird == null) {
                        mAlbumCoverThird = (ImageView) findViewById(viewId);
                    }
                    break;
                case R.id.album_cover_fourth:
                    if (mAlbumCoverFourth == null) {
                        mAlbumCoverFourth = (ImageView) findViewById(viewId);
                    }
                    break;
            }
        }

        @Nullable
        public ImageView getImageViewById(int viewId) {
            // Returns the cached view, or null if the slot was never initialised or the id is not
            // a grid slot.
            switch (viewId) {
                case R.id.album_cover_first:
                    return mAlbumCoverFirst;
                case R.id.album_cover_second:
                    return mAlbumCoverSecond;
                case R.id.album_cover_third:
                    return mAlbumCoverThird;
                case R.id.album_cover_fourth:
                    return mAlbumCoverFourth;
            }
            return null;
        }

        public ImageView getBigImageView() {
            return mAlbumCoverBig;
        }

        public void goneBigImageViewIfNeed() {
            if (mAlbumCoverBig != null) {
                mAlbumCoverBig.setVisibility(View.GONE);
            }
        }
    }
}
