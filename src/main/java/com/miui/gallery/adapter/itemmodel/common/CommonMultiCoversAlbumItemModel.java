/*
 * Binds an album grid card that shows either a three-image cover mosaic or one big cover, plus
 * pin-type and cloud-backup indicator icons. Covers come from the item data itself for
 * OtherAlbumGridCoverViewBean, and otherwise from the AlbumCoversManager cache keyed by album id.
 * internalBindCovers picks the layout by cover count and sends each image through bindSingleCover
 * to bindImage. Before binding, relayoutCovers sets the cover views to ignore layout while the
 * owning adapter drags. Indicator icons live in a layout inflated into the cover container on
 * first need, and the indicator resource computed in the constructor also decides whether cover
 * views get a blurred shadow.
 */
package com.miui.gallery.adapter.itemmodel.common;

import android.graphics.BlurMaskFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.epoxy.EpoxyAdapter;
import com.miui.gallery.R;
import com.miui.gallery.adapter.GallerySimpleEpoxyAdapter;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.pinned.help.PinnedBlurMaskHelper;
import com.miui.gallery.pinned.help.ShadowMaskConfig;
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils;
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView;
import com.miui.gallery.provider.cache.AlbumCoversManager;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper;
import com.miui.gallery.ui.album.main.viewbean.OtherAlbumGridCoverViewBean;
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils;
import com.miui.gallery.util.ResourceUtils;
import com.miui.gallery.widget.RoundedFrameLayout;
import com.miui.gallery.widget.WHRatioImageView;
import com.miui.itemdrag.WrapperSource;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

public class CommonMultiCoversAlbumItemModel<DATA extends AlbumDetailInfoProvider, VH extends CommonMultiCoversAlbumItemModel.ViewHolder> extends CommonAlbumItemModel<DATA, VH> {
    /**
     * Resource ids of the three mosaic cover views in display order; cover i of a list is bound to
     * the view whose id is at index i, and the list size caps how many covers are shown.
     */
    public static List<Integer> sAlbumCoverImageViewIds;

    static {
        sAlbumCoverImageViewIds = new ArrayList<>(3);
        sAlbumCoverImageViewIds.add(R.id.album_cover_first);
        sAlbumCoverImageViewIds.add(R.id.album_cover_second);
        sAlbumCoverImageViewIds.add(R.id.album_cover_third);
    }

    /**
     * Default cover request: the same empty-cover drawable serves as placeholder, error and
     * fallback image, and autoClone makes any later option change return a copy rather than alter
     * this shared instance.
     */
    public final RequestOptions mRequestOptions = GlideOptions.microThumbOf().placeholder(R.drawable.pinned_gallery_default_empty_cover).error(R.drawable.pinned_gallery_default_empty_cover).fallback(R.drawable.pinned_gallery_default_empty_cover).autoClone();

    /**
     * Indicator drawable resource for the pin type, or -1 for none; set only in the constructor,
     * and read by needShowIndicator to decide the blurred shadow on cover views.
     */
    public int indicateResource = -1;

    public static class ViewHolder extends CommonAlbumItemModel.ViewHolder {
        public RoundedFrameLayout cardView;

        public View mOtherGroupView;
        public ImageView mAlbumCoverFirst;
        public ImageView mAlbumCoverSecond;
        public ImageView mAlbumCoverThird;
        /**
         * Looked up when the holder is built, unlike the three mosaic views, which
         * initImageViewById looks up on first use.
         */
        public ImageView mAlbumCoverBig = findViewById(R.id.album_cover_big);


        /**
         * Looks up a mosaic view once and caches it in its field; later calls, and ids other than
         * the three cover ids, do nothing.
         */
        public void initImageViewById(int imageViewId) {
            switch (imageViewId) {
                case R.id.album_cover_first: {
                    if (mAlbumCoverFirst == null) {
                        mAlbumCoverFirst = findViewById(imageViewId);
                    }
                    break;
                }
                case R.id.album_cover_second: {
                    if (mAlbumCoverSecond == null) {
                        mAlbumCoverSecond = findViewById(imageViewId);
                    }
                    break;
                }
                case R.id.album_cover_third: {
                    if (mAlbumCoverThird == null) {
                        mAlbumCoverThird = findViewById(imageViewId);
                    }
                    break;
                }
            }
        }

        /**
         * Returns only the cached view, so it yields null until initImageViewById has run for that
         * id; getImageView calls both, in that order.
         */
        public ImageView getImageViewById(int imageViewId) {
            switch (imageViewId) {
                case R.id.album_cover_first: {
                    return mAlbumCoverFirst;
                }
                case R.id.album_cover_second: {
                    return mAlbumCoverSecond;
                }
                case R.id.album_cover_third: {
                    return mAlbumCoverThird;
                }
                default:
                    return null;
            }
        }

        public ImageView getBigImageView() {
            return mAlbumCoverBig;
        }

        public void goneBigImageViewIfNeed() {
            if (mAlbumCoverBig != null) {
                mAlbumCoverBig.setVisibility(View.GONE);
            }
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
        }

        /**
         * With attachToRoot true, inflate adds the layout to the container and returns that
         * container, so mOtherGroupView holds the cover container itself and indicator icons are
         * later found through it. The null check limits inflation to once per holder.
         */
        public void inflateIndicatorViewIfNeed() {
            if (mOtherGroupView != null) {
                return;
            }
            ConstraintLayout coverImageContainer = itemView.findViewById(R.id.album_covers);
            mOtherGroupView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.album_common_other_view_grid, coverImageContainer, true);
        }
    }


    public CommonMultiCoversAlbumItemModel(DATA data) {
        this(data.getId(), data);
    }

    /**
     * The pin type is resolved here only for CommonAlbumItemViewBean data whose source is an
     * Album; any other data leaves indicateResource at -1, so no cover shadow is configured.
     */
    public CommonMultiCoversAlbumItemModel(long id, DATA albumDetailInfoProvider) {
        super(id, albumDetailInfoProvider);
        if (albumDetailInfoProvider instanceof CommonAlbumItemViewBean) {
            Object object = albumDetailInfoProvider.getSource();
            if (object instanceof Album) {
                int pinType = AlbumMaskMenuHelper.getPinType(((Album) object));

                indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(pinType, null);
            }
        }
    }

    /**
     * Full bind: the base bind runs first, then covers, hover effect, both indicators and the card
     * background; bindPartialData repeats these steps without the base bind and the card
     * background.
     */
    @Override
    public void bindData(VH holder) {
        super.bindData(holder);
        if (getItemData() == null) {
            return;
        }

        AlbumDetailInfoProvider albumDetailInfoProvider = getItemData();

        // 专辑的封面全部展示出来
        List<BaseAlbumCover> covers = null;
        if (albumDetailInfoProvider instanceof OtherAlbumGridCoverViewBean) {
            // OtherAlbumGridCoverViewBean 直接使用自身的封面，不走缓存
            covers = albumDetailInfoProvider.getAlbumCovers();
        } else {
            // Any other data reads covers from the shared cache by album id; a null result is
            // handled as zero covers.
            covers = AlbumCoversManager.getInstance().getAlbumCovers(albumDetailInfoProvider.getId());
        }
        internalBindCovers(holder, covers);

        IHoverStyle hover = Folme.useAt(holder.itemView).hover();
        hover.setEffect(IHoverStyle.HoverEffect.FLOATED);
        hover.handleHoverOf(holder.itemView);

        bindAlbumTypeIndicator(holder, getItemData().getSource());
        bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
        bindAlbumCardView(holder);
    }

    /**
     * Sets ignore-layout on each WHRatioImageView cover to the current dragging state, turning it
     * on while dragging and off again afterwards. getImageView also makes each mosaic view visible
     * as a side effect.
     */
    public final void relayoutCovers(ViewHolder holder) {
        RecyclerView.Adapter adapter = holder.getBindingAdapter();
        boolean isAdapterDragging = isDragging(holder);
        for (int i = 0; i< sAlbumCoverImageViewIds.size(); i++) {
            ImageView imageView = getImageView(i, holder);
            if (imageView == null) {
                break;
            }
            if (imageView instanceof WHRatioImageView) {
                ((WHRatioImageView) imageView).setIgnoreLayout(isAdapterDragging);
            }
        }
        ImageView bigImageView = holder.getBigImageView();
        if (bigImageView instanceof WHRatioImageView) {
            ((WHRatioImageView) bigImageView).setIgnoreLayout(isAdapterDragging);
        }
    }

    /**
     * Unwraps a WrapperSource adapter to reach the GallerySimpleEpoxyAdapter. When neither form is
     * found, including when the holder has no binding adapter, it reports true, so covers keep
     * ignoring layout.
     */
    public boolean isDragging(ViewHolder holder) {
        RecyclerView.Adapter adapter = holder.getBindingAdapter();
        if (adapter instanceof GallerySimpleEpoxyAdapter) {
            return ((GallerySimpleEpoxyAdapter) adapter).isDragging();
        } else if (adapter instanceof WrapperSource) {
            Object source = ((WrapperSource) adapter).getSource();
            if (source instanceof GallerySimpleEpoxyAdapter) {
                return ((GallerySimpleEpoxyAdapter) source).isDragging();
            }
        }
        return true;

    }

    @Override
    public void bindPartialData(VH holder, List<Object> payloads) {
        // Partial update: refreshes title, content description, covers and indicators, but skips
        // the base bind and the card background.
        DATA albumDetailInfoProvider = getItemData();

        if (albumDetailInfoProvider == null) {
            return;
        }

        // 绑定标题和文案
        bindTitleAndContentDesc(holder, albumDetailInfoProvider);

        // 专辑的封面全部展示出来
        List<BaseAlbumCover> covers = null;
        if (albumDetailInfoProvider instanceof OtherAlbumGridCoverViewBean) {
            // OtherAlbumGridCoverViewBean 直接使用自身的封面，不走缓存
            covers = albumDetailInfoProvider.getAlbumCovers();
        } else {
            covers = AlbumCoversManager.getInstance().getAlbumCovers(albumDetailInfoProvider.getId());
        }
        internalBindCovers(holder, covers);

        IHoverStyle hover = Folme.useAt(holder.itemView).hover();
        hover.setEffect(IHoverStyle.HoverEffect.FLOATED);
        hover.handleHoverOf(holder.itemView);

        bindAlbumTypeIndicator(holder, getItemData().getSource());
        bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
    }

    /**
     * Chooses the cover layout by count. For example, 5 covers give the mosaic with the first
     * three, 2 covers give the big view with only the first, and a null or empty list gives the
     * big view with the default image. Relayout runs before any image is bound, and the license
     * cover is applied to the big view in every case.
     */
    public final void internalBindCovers(ViewHolder viewHolder, List<BaseAlbumCover> covers) {
        relayoutCovers(viewHolder);

        int coverSize = covers == null ? 0 : covers.size();

        if (coverSize >= 3) {
            bindCovers(viewHolder, covers);
        } else if (coverSize == 1 || coverSize == 2) {
            onOneOrTwoCovers(viewHolder, covers);
        } else {
            onNoCovers(viewHolder);
        }

        FeaturedUiUtils.INSTANCE.setCardLicenseCover(viewHolder.getBigImageView(), getItemData().getId());
    }

    public void bindCovers(ViewHolder viewHolder, List<BaseAlbumCover> covers) {
        DATA albumDetailInfoProvider = getItemData();
        if (albumDetailInfoProvider == null) {
            return;
        }

        // The big view is hidden because the mosaic views take its place.
        viewHolder.goneBigImageViewIfNeed();

        if (covers == null || covers.isEmpty()) {
            return;
        }

        int coverSize = covers.size();
        BaseAlbumCover cover = null;
        for (int i = 0; i < sAlbumCoverImageViewIds.size(); i++) {

            ImageView imageView = getImageView(i, viewHolder);

            // Reached only when this method is called directly with fewer than three covers; the
            // missing slots then show the default image.
            if (i >= coverSize) {
                cover = null;
            } else {
                cover = covers.get(i);
            }

            if (imageView == null) {
                // 当前view不存在了就直接退出，不继续往后执行
                return;
            }

            // Only the first mosaic view gets the indicator shadow setup.
            if (i == 0) {
                configIndicatorBgBlurIfNeeded(imageView);
            }
            bindSingleCover(cover, imageView,
                        getCoverDisplayImageOptionsByPosition(albumDetailInfoProvider, imageView, i));

            // 设置tag用来在绑定图片时复用之前的drawable当placeholder，使过渡自然
            imageView.setTag(R.id.tag_album_multi_covers, albumDetailInfoProvider);
        }
    }

    /**
     * Hides the three mosaic views (getImageView first makes each visible, then gone hides it) and
     * shows the big view with its foreground cleared and the default empty-cover request.
     */
    public void onNoCovers(ViewHolder viewHolder) {
        for (int i = 0; i < 3; i++) {
            gone(getImageView(i, viewHolder));
        }

        ImageView bigImageView = viewHolder.getBigImageView();
        configIndicatorBgBlurIfNeeded(bigImageView);
        bigImageView.setForeground(null);
        bigImageView.setVisibility(View.VISIBLE);
        bindImage(bigImageView, mRequestOptions);
    }

    public void onOneOrTwoCovers(ViewHolder viewHolder, List<BaseAlbumCover> covers) {
        for (int i = 0; i < 3; i++) {
            gone(getImageView(i, viewHolder));
        }

        ImageView bigImageView = viewHolder.getBigImageView();
        configIndicatorBgBlurIfNeeded(bigImageView);
        bigImageView.setForeground(null);
        bigImageView.setVisibility(View.VISIBLE);
        // Only the first cover is used, even when two exist; a null first entry is bound as the
        // default image.
        bindSingleCover(covers.get(0) == null ? null : covers.get(0), bigImageView,
                getCoverDisplayImageOptionsByPosition(0));
    }

    /**
     * A null cover binds with options alone, so the request's placeholder or fallback image shows;
     * otherwise both the cover's path and uri are passed.
     */
    public void bindSingleCover(BaseAlbumCover cover, ImageView imageView, RequestOptions options) {
        if (cover == null) {
            bindImage(imageView, options);
        } else {
            bindImage(imageView, cover.coverPath, cover.coverUri, options);
        }
    }

    /**
     * Returns null only for positions past the id list, for example pos 3. Each valid call also
     * sets the view visible, so callers that want it hidden must hide it afterwards.
     */
    public ImageView getImageView(int pos, ViewHolder holder) {
        if (pos >= sAlbumCoverImageViewIds.size()) {
            return null;
        }
        int imageViewId = sAlbumCoverImageViewIds.get(pos);
        holder.initImageViewById(imageViewId);
        ImageView imageView = holder.getImageViewById(imageViewId);
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    /**
     * The position is not used; every position gets the default request.
     */
    public RequestOptions getCoverDisplayImageOptionsByPosition(int pos) {
        return mRequestOptions;
    }

    /**
     * Example: a view tagged with an item whose id is 7, still holding a drawable, is rebound for
     * id 7, so its current drawable becomes the placeholder. Rebinding it for id 9, or with no
     * drawable or no tag yet, returns the default request.
     */
    public RequestOptions getCoverDisplayImageOptionsByPosition(AlbumDetailInfoProvider itemData, ImageView imageView, int pos) {
        Object tagData = imageView.getTag(R.id.tag_album_multi_covers);
        Drawable imageDrawable = imageView.getDrawable();

        // 对封面的placeholder进行优化，用已经绑定好的drawable当作placeholder，保证每次绑定都是从一个图转到新图，而不是从占位图转到新图
        if (tagData != null && tagData instanceof AlbumDetailInfoProvider
                && imageDrawable != null
                && itemData.getId() == ((AlbumDetailInfoProvider) tagData).getId()) {
            // 如果是相同的专辑，用imageView中已经有的图作placeholder
            return mBindPartialCoverOptions.placeholder(imageDrawable);
        }

        return mRequestOptions;
    }

    public final boolean needShowIndicator() {
        return indicateResource != -1;
    }

    /**
     * Uses the indicateResource set in the constructor, not the value bindAlbumTypeIndicator
     * computes. With an indicator, a WHRatioRoundedBlurMaskImageView gets a new helper drawing an
     * unshifted 25 dp normal blur in the shadow color. Without one, any helper is cleared so a
     * recycled view keeps no old shadow. Other view types are left untouched.
     */
    public final void configIndicatorBgBlurIfNeeded(ImageView imageView) {
        if (needShowIndicator()) {
            if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
                ShadowMaskConfig config = new ShadowMaskConfig();
                config.setShadowColor(ResourceUtils.getColor(R.color.black_15_transparent))
                        .setOffXDp(0).setOffYDp(0)
                        .setBlurRadiusDp(25)
                        .setBlurStyle(BlurMaskFilter.Blur.NORMAL);
                PinnedBlurMaskHelper pinnedBlurMaskHelper = new PinnedBlurMaskHelper(imageView.getContext(), config);
                ((WHRatioRoundedBlurMaskImageView) imageView).setBlurMaskHelper(pinnedBlurMaskHelper);
            }
        } else {
            if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
                ((WHRatioRoundedBlurMaskImageView)imageView).clearHelper();
            }
        }
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        return new EpoxyAdapter.IViewHolderCreator<VH>() {

            @Override
            public VH create(View view) {
                // The cast is unchecked: this always builds the base ViewHolder, so a subclass
                // with a narrower VH type needs its own creator.
                return (VH) new ViewHolder(view);
            }
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_coveraggregation_item_grid;
    }

    @Override
    public void bindContentDescription(VH viewHolder, AlbumDetailInfoProvider data) {
        super.bindContentDescription(viewHolder, data);

        // A new delegate replaces the previous one on every bind; layouts without
        // album_common_main are skipped.
        View view = viewHolder.itemView.findViewById(R.id.album_common_main);
        if (view != null) {
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    // 让该区域在无障碍服务中可点击、可长按
                    info.setClickable(true);
                    info.setLongClickable(true);
                }
            });
        }
    }

    /**
     * Runs only with a cached account and an Album source. It shows the no-cloud-backup icon for
     * albums that are neither auto-uploaded nor the other-albums group; otherwise it hides the
     * icon looked up from the item view.
     */
    public final void bindAlbumCloudStatusIndicator(ViewHolder holder, Object source) {
        if (AccountCache.getAccount() == null) {
            return;
        }
        if (!(source instanceof Album)) {
            return;
        }
        Album album = (Album)source;
        boolean show = !album.isAutoUploadedAlbum() && !Album.isOtherAlbums(album.getAlbumId());
        if (show) {
            holder.inflateIndicatorViewIfNeed();
            ImageView imageView = holder.mOtherGroupView.findViewById(R.id.album_cloud_status);
            imageView.setImageResource(R.drawable.type_indicator_no_open_cloud_backup_album);
            imageView.setVisibility(View.VISIBLE);
        } else {
            gone(holder.itemView.findViewById(R.id.album_cloud_status));
        }
    }

    public final void bindAlbumTypeIndicator(ViewHolder holder, Object source) {
        if (!(source instanceof Album)) {
            return;
        }
        Album album = (Album)source;

        int pinType = AlbumMaskMenuHelper.getPinType(album);
        // Recomputed on every bind from the album's current pin type, while the field set in the
        // constructor is not updated.
        int indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(pinType, null);
        if (indicateResource != -1) {
            holder.inflateIndicatorViewIfNeed();
            ImageView imageView = holder.mOtherGroupView.findViewById(R.id.album_type_indicator);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(indicateResource);
        } else {
            gone(holder.itemView.findViewById(R.id.album_type_indicator));
        }
    }

    public final void bindAlbumCardView(ViewHolder viewHolder) {
        // A zero resource means no override, so the card keeps whatever background it already had.
        if (mDisplaySetting != null && mDisplaySetting.getItemBackgroundRes() != 0) {
            viewHolder.cardView.setBackgroundColor(viewHolder.cardView.getContext().getColor(mDisplaySetting.getItemBackgroundRes()));
        }
    }
}
