/*
 * Binds one grid cell of an album list that shows either up to four small cover thumbnails or one
 * large cover, and sets a blurred shadow behind the cover when a pin indicator applies. Full and
 * partial binds both go through internalBindCovers, which first calls relayoutCovers (a pass that
 * makes all four small views visible) and then picks the multi, single or default path from the
 * cover count. The single and default paths then hide the small views again and show the big one,
 * while the multi path hides the big one. Loaded views are cached lazily in the nested ViewHolder,
 * keyed by the ids in sAlbumCoverImageViewIds.
 */
package com.miui.gallery.adapter.itemmodel.common.grid;

import android.graphics.BlurMaskFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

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

public class SimpleGridOtherAlbumItemModel2<DATA extends AlbumDetailInfoProvider, VH extends SimpleGridOtherAlbumItemModel2.ViewHolder> extends CommonAlbumItemModel<DATA, VH> {
    /**
     * Layout ids of the four small cover views in display order; index i here is matched to cover
     * i of the album's cover list.
     */
    public static List<Integer> sAlbumCoverImageViewIds;
    /**
     * Pin indicator resource for this album, or -1 when none applies; needShowIndicator compares
     * against -1.
     */
    public int indicateResource = -1;

    static {
        sAlbumCoverImageViewIds = new ArrayList<>(4);
        sAlbumCoverImageViewIds.add(R.id.album_cover_first);
        sAlbumCoverImageViewIds.add(R.id.album_cover_second);
        sAlbumCoverImageViewIds.add(R.id.album_cover_third);
        sAlbumCoverImageViewIds.add(R.id.album_cover_fourth);
    }

    /**
     * Shared Glide options whose placeholder, error and fallback all use the empty-cover drawable;
     * autoClone makes later changes such as placeholder() work on a copy, so these base options
     * stay unchanged.
     */
    public final RequestOptions mRequestOptions = GlideOptions.microThumbOf().placeholder(R.drawable.pinned_gallery_default_empty_cover)
            .error(R.drawable.pinned_gallery_default_empty_cover)
            .fallback(R.drawable.pinned_gallery_default_empty_cover)
            .autoClone();

    public SimpleGridOtherAlbumItemModel2(DATA data) {
        this(data.getId(), data);
    }

    public SimpleGridOtherAlbumItemModel2(long id, DATA data) {
        super(id, data);

        // indicateResource is only resolved when the data is a CommonAlbumItemViewBean wrapping an
        // Album; any other data keeps -1, so no shadow is drawn.
        if (data instanceof CommonAlbumItemViewBean) {
            Object source = data.getSource();
            if (source instanceof Album) {
                Album album = (Album) source;
                int pinType = AlbumMaskMenuHelper.getPinType(album);
                indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(pinType, null);
            }
        }

    }

    @Override
    public void bindData(VH vh) {
        super.bindData(vh);
        AlbumDetailInfoProvider albumBean = getItemData();
        if (albumBean != null) {
            // Only OtherAlbumGridCoverViewBean data rebinds covers; other providers get only the
            // superclass binding.
            if (albumBean instanceof OtherAlbumGridCoverViewBean) {
                internalBindCovers(vh, albumBean.getAlbumCovers());
            }
        }
    }

    @Override
    public void bindPartialData(VH holder, List<Object> payloads) {
        // The payloads are not inspected here: every partial bind with cover data redraws all
        // covers.
        super.bindPartialData(holder, payloads);
        AlbumDetailInfoProvider albumBean = getItemData();
        if (albumBean == null) {
            return;
        }
        if (albumBean instanceof OtherAlbumGridCoverViewBean) {
            internalBindCovers(holder, albumBean.getAlbumCovers());
        }
    }

    /**
     * Example: 3 covers take the multi path, 2 covers show only the first on the big view, and a
     * null or empty list shows the placeholder on the big view.
     */
    public void internalBindCovers(ViewHolder vh, List<BaseAlbumCover> albumCoverBeans) {
        relayoutCovers(vh);
        int size = albumCoverBeans != null ? albumCoverBeans.size() : 0;
        if (size >= 3) {
            bindMultiCovers(vh, albumCoverBeans);
        } else if (size > 0) {
            bindSingleCover(vh, albumCoverBeans);
        } else {
            bindDefaultCover(vh);
        }

    }

    public void bindMultiCovers(ViewHolder baseVH, List<BaseAlbumCover> albumCoverBeans) {
        AlbumDetailInfoProvider albumBean = getItemData();
        if (null == albumBean) return;
        // The big view is hidden before the early return, so an empty list leaves the cell with
        // the small views that relayoutCovers made visible.
        baseVH.goneBigImageViewIfNeed();
        if (albumCoverBeans == null || albumCoverBeans.isEmpty()) {
            return;
        }
        int size = albumCoverBeans.size();
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, baseVH);
            // With 3 covers the fourth view (i = 3) gets null, which loads only the placeholder
            // from the options.
            BaseAlbumCover baseAlbumCover = i >= size ? null : albumCoverBeans.get(i);
            if (imageView == null) return;
            // Only the first small view gets the indicator shadow.
            if (i == 0) configIndicatorBgBlurIfNeeded(imageView);
            bindSingleCover(baseAlbumCover, imageView, getCoverDisplayImageOptionsByPosition(albumBean, imageView, i));
            // The tag is read back by getCoverDisplayImageOptionsByPosition on the next bind to
            // detect that the view still shows this album.
            imageView.setTag(R.id.tag_album_multi_covers, albumBean);
        }
    }

    public void bindDefaultCover(ViewHolder baseVH) {
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, baseVH);
            // Small views were made visible by getImageView and are hidden again here, leaving
            // only the big view.
            gone(imageView);
        }
        ImageView bigImageView = baseVH.getBigImageView();
        configIndicatorBgBlurIfNeeded(bigImageView);
        // Any foreground left from an earlier binding of this recycled view is cleared.
        bigImageView.setForeground(null);
        bigImageView.setVisibility(View.VISIBLE);
        bindImage(bigImageView, mRequestOptions);
    }

    public void bindSingleCover(ViewHolder baseVH, List<BaseAlbumCover> albumCoverBeans) {
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, baseVH);
            gone(imageView);
        }
        ImageView bigImageView = baseVH.getBigImageView();
        configIndicatorBgBlurIfNeeded(bigImageView);
        bigImageView.setForeground(null);
        bigImageView.setVisibility(View.VISIBLE);
        // With one or two covers only the first is shown; the rest are ignored.
        bindSingleCover(albumCoverBeans.get(0) != null ? albumCoverBeans.get(0) : null, bigImageView, getCoverDisplayImageOptionsByPosition(0));
    }

    /**
     * Looks up the view lazily through the holder and always makes it visible; null is returned
     * only when i is outside the id list.
     */
    public ImageView getImageView(int i, ViewHolder baseVH) {
        ImageView imageView = null;
        if (i >= sAlbumCoverImageViewIds.size()) return imageView;

        int id = sAlbumCoverImageViewIds.get(i);
        ViewHolder vh = baseVH;
        vh.initImageViewById(id);
        imageView = vh.getImageViewById(id);
        imageView.setVisibility(View.VISIBLE);

        return imageView;
    }

    public void bindSingleCover(BaseAlbumCover albumCover, ImageView imageView, RequestOptions requestOptions) {
        if (albumCover == null) {
            bindImage(imageView, requestOptions);
        } else {
            bindImage(imageView, albumCover.coverPath, albumCover.coverUri, requestOptions);
        }
    }


    /**
     * The position is not used; every single-cover bind gets the shared base options.
     */
    public RequestOptions getCoverDisplayImageOptionsByPosition(int position) {
        return mRequestOptions;
    }

    /**
     * When the view's tag holds an album with the same id as bean and the view still has a
     * drawable, the request uses mBindPartialCoverOptions with that drawable as placeholder, so a
     * rebind of the same album keeps showing the old image while loading; otherwise the base
     * options are used.
     */
    public RequestOptions getCoverDisplayImageOptionsByPosition(AlbumDetailInfoProvider bean, ImageView imageView, int position) {
        Object tag = imageView.getTag(R.id.tag_album_multi_covers);
        RequestOptions requestBuilderClone = mRequestOptions;
        Drawable drawable = imageView.getDrawable();
        if (tag instanceof AlbumDetailInfoProvider && drawable != null && bean.getId() == ((AlbumDetailInfoProvider) tag).getId())
            requestBuilderClone = mBindPartialCoverOptions.placeholder(drawable);
        return requestBuilderClone;
    }

    /**
     * Sets each cover view's ignore-layout flag to the current drag state, applied to all four
     * small views and the big one.
     */
    public final void relayoutCovers(ViewHolder vh) {
        RecyclerView.Adapter bindingAdapter = vh.getBindingAdapter();
        boolean isDragging = isDragging(vh);
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, vh);
            if (imageView == null) break;
            if (imageView instanceof WHRatioImageView) {
                ((WHRatioImageView) imageView).setIgnoreLayout(isDragging);
            }
        }
        ImageView bigImageView = vh.getBigImageView();
        if (bigImageView instanceof WHRatioImageView) {
            ((WHRatioImageView) bigImageView).setIgnoreLayout(isDragging);
        }
    }

    public boolean isDragging(ViewHolder vh) {
        RecyclerView.Adapter adapter = vh.getBindingAdapter();
        boolean isDragging;
        if (adapter instanceof GallerySimpleEpoxyAdapter) {
            isDragging = ((GallerySimpleEpoxyAdapter) adapter).isDragging();
        } else if (adapter instanceof WrapperSource && ((WrapperSource) adapter).getSource() instanceof GallerySimpleEpoxyAdapter) {
            isDragging = ((GallerySimpleEpoxyAdapter) ((WrapperSource) adapter).getSource()).isDragging();
        } else {
            // When the adapter is neither a GallerySimpleEpoxyAdapter nor a WrapperSource around
            // one, including a null adapter, dragging is assumed.
            isDragging = true;
        }
        return isDragging;
    }

    private boolean needShowIndicator() {
        return indicateResource != -1;
    }

    /**
     * 需要显示置顶标识时为封面设置模糊阴影，否则清除
     */
    private void configIndicatorBgBlurIfNeeded(ImageView imageView) {
        if (needShowIndicator()) {
            if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
                // The shadow has no offset, so it spreads evenly around the cover with a 25dp
                // blur; a new helper is built on every call.
                ShadowMaskConfig config = new ShadowMaskConfig();
                config.setShadowColor(ResourceUtils.getColor(R.color.black_15_transparent))
                        .setOffXDp(0f)
                        .setOffYDp(0f)
                        .setBlurRadiusDp(25.0f)
                        .setBlurStyle(BlurMaskFilter.Blur.NORMAL);
                PinnedBlurMaskHelper helper = new PinnedBlurMaskHelper(imageView.getContext(), config);
                ((WHRatioRoundedBlurMaskImageView) imageView).setBlurMaskHelper(helper);
            }
        } else {
            // Clearing matters for recycled views that last showed a pinned album.
            if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
                ((WHRatioRoundedBlurMaskImageView)imageView).clearHelper();
            }
        }
    }

    /**
     * Holds the big cover view, found at construction, and the four small cover views, each looked
     * up on first use.
     */
    public static class ViewHolder extends CommonAlbumItemModel.ViewHolder {

        public ImageView mAlbumCoverFirst;
        public ImageView mAlbumCoverSecond;
        public ImageView mAlbumCoverThird;
        public ImageView mAlbumCoverFourth;
        public ImageView mAlbumCoverBig;

        public ViewHolder(View rootView) {
            super(rootView);

            mAlbumCoverBig = (ImageView) findViewById(R.id.album_cover_big);

        }

        /**
         * Looks up and caches the view for a known cover id only if it is not cached yet; unknown
         * ids do nothing.
         */
        public void initImageViewById(int id) {
            switch (id) {
                case R.id.album_cover_first: {
                    if (mAlbumCoverFirst == null) {
                        mAlbumCoverFirst = (ImageView) findViewById(id);
                    }
                    break;
                }
                case R.id.album_cover_second: {
                    if (mAlbumCoverSecond == null) {
                        mAlbumCoverSecond = (ImageView) findViewById(id);
                    }
                    break;
                }
                case R.id.album_cover_third: {
                    if (mAlbumCoverThird == null) {
                        mAlbumCoverThird = (ImageView) findViewById(id);
                    }
                    break;
                }
                case R.id.album_cover_fourth: {
                    if (mAlbumCoverFourth == null) {
                        mAlbumCoverFourth = (ImageView) findViewById(id);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Returns null for unknown ids or for ids whose view has not been initialized through
         * initImageViewById.
         */
        public ImageView getImageViewById(int id) {
            switch (id) {
                case R.id.album_cover_first:
                    return mAlbumCoverFirst;

                case R.id.album_cover_second:
                    return mAlbumCoverSecond;

                case R.id.album_cover_third:
                    return mAlbumCoverThird;

                case R.id.album_cover_fourth:
                    return mAlbumCoverFourth;

                default:
                    break;
            }
            return null;
        }

        public ImageView getBigImageView() {
            return mAlbumCoverBig;
        }

        /**
         * A layout without the big view is tolerated here.
         */
        public void goneBigImageViewIfNeed() {
            if (null != mAlbumCoverBig) mAlbumCoverBig.setVisibility(View.GONE);
        }
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        return new EpoxyAdapter.IViewHolderCreator<VH>() {
            @Override
            public VH create(View view) {
                // The cast to VH is unchecked, so a subclass with its own holder type has to
                // override this creator.
                return (VH) new ViewHolder(view);
            }
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_simple_gird_other_item;
    }
}
