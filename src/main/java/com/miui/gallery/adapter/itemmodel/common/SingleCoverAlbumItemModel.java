/*
 * Builds an album grid item that adds a pin-type indicator icon to the common album binding, and
 * binds covers either through its own single-cover picker path or through the base binding. The
 * constructor works out the indicator resource once from the source album. bindData pushes that
 * resource into the view holder, and bindCover uses the same value to attach or clear a blurred
 * shadow mask. A value of -1 means no indicator throughout.
 */
package com.miui.gallery.adapter.itemmodel.common;

import android.graphics.BlurMaskFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.epoxy.EpoxyAdapter;
import com.miui.epoxy.EpoxyViewHolder;
import com.miui.gallery.R;
import com.miui.gallery.adapter.itemmodel.common.config.CommonGridItemViewDisplaySetting;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.pinned.help.PinnedBlurMaskHelper;
import com.miui.gallery.pinned.help.ShadowMaskConfig;
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils;
import com.miui.gallery.pinned.view.WHRatioRoundedBlurMaskImageView;
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper;
import com.miui.gallery.ui.album.picker.viewbean.PickOtherAlbumCoverViewBean;
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils;
import com.miui.gallery.util.ResourceUtils;

import java.util.List;

public class SingleCoverAlbumItemModel extends CommonAlbumItemModel {
	/**
	 * Stays -1 when the provider's source is not an Album; otherwise it holds the lookup result
	 * for that album's pin type.
	 */
	public int indicateResource = -1;

	public SingleCoverAlbumItemModel(AlbumDetailInfoProvider albumDetailInfoProvider) {
		super(albumDetailInfoProvider);
		Object source = albumDetailInfoProvider.getSource();
		if (source instanceof Album) {
			Album realSource = (Album) source;
			int pinType = AlbumMaskMenuHelper.getPinType(realSource);
			indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(pinType, null);
		}
	}

	@Override
	public EpoxyAdapter.IViewHolderCreator getViewHolderCreator() {
		return new EpoxyAdapter.IViewHolderCreator() {
			@Override
			public EpoxyViewHolder create(View root) {
				return new SingleCoverAlbumViewHolder(root);
			}
		};
	}

	@Override
	public int getLayoutRes() {
		return R.layout.album_picker_item;
	}

	@Override
	public void bindData(CommonAlbumItemModel.ViewHolder holder) {
		super.bindData(holder);
		// Only holders built by this model's creator have the indicator view, so other holder
		// types get just the base binding.
		if (holder instanceof SingleCoverAlbumViewHolder) {
			SingleCoverAlbumViewHolder albumViewHolder = (SingleCoverAlbumViewHolder) holder;
			albumViewHolder.displayIndicator(indicateResource);
		}
	}

	public static class SingleCoverAlbumViewHolder extends CommonAlbumItemModel.ViewHolder {
		public final ImageView mAlbumIndicator;

		public SingleCoverAlbumViewHolder(View root) {
			super(root);
			// Null when the inflated layout has no view with this id, which displayIndicator
			// tolerates by doing nothing.
			mAlbumIndicator = (ImageView) findViewById(R.id.album_type_indicator);
		}

		public void displayIndicator(int resource) {
			if (mAlbumIndicator == null) {
				return;
			}

			// Both branches set visibility, so a recycled holder never keeps the previous item's
			// icon; GONE also frees the icon's space.
			if (resource != -1) {
				mAlbumIndicator.setImageResource(resource);
				mAlbumIndicator.setVisibility(View.VISIBLE);
			} else {
				mAlbumIndicator.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void bindCover(ImageView imageView, AlbumDetailInfoProvider itemInfo, RequestOptions options) {
		// Picker beans for other albums take their own path, which skips the blur mask and the
		// license cover.
		if (itemInfo instanceof PickOtherAlbumCoverViewBean) {
			if (isEmpty(imageView) || isEmpty(itemInfo)) {
				return;
			}
			// Cleared up front so the view drops any earlier foreground when the display setting
			// defines no foreground resource.
			imageView.setForeground(null);
			List<BaseAlbumCover> covers = itemInfo.getAlbumCovers();
			// A cover counts as present unless it is the empty placeholder path without a uri
			boolean hasCover = !isEmpty(covers) && !("empty_cover".equals(covers.get(0).coverPath) && isEmpty(covers.get(0).coverUri));
			// For example, with a foreground set: no cover and empty-cover res 0 gives a null
			// foreground; no cover and a nonzero empty-cover res gives that drawable; a real cover
			// gives the normal foreground.
			if (mDisplaySetting != null && mDisplaySetting.getForegroundResource() != 0) {
				Drawable coverForeground = null;
				if (mDisplaySetting.getEmptyCoverForegroundRes() == 0 && !hasCover) {
					coverForeground = null;
				} else if (!hasCover) {
					coverForeground = imageView.getResources().getDrawable(mDisplaySetting.getEmptyCoverForegroundRes());
				} else {
					coverForeground = imageView.getResources().getDrawable(mDisplaySetting.getForegroundResource());
				}
				imageView.setForeground(coverForeground);
			}
			if (hasCover) {
				// Only the first cover in the list is loaded.
				bindImage(imageView, covers.get(0).coverPath, covers.get(0).coverUri, options);
			}
		} else {
			super.bindCover(imageView, itemInfo, options);
			// Runs after the base cover binding, on the same image view.
			configIndicatorBgBlurIfNeeded(imageView);
			FeaturedUiUtils.INSTANCE.setCardLicenseCover(imageView, itemInfo.getId());
		}
	}

	private boolean needShowIndicator() {
		return indicateResource != -1;
	}

	private void configIndicatorBgBlurIfNeeded(ImageView imageView) {
		// Views are recycled, so each bind either installs a mask or clears one, leaving no stale
		// helper behind.
		if (needShowIndicator()) {
			if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
				ShadowMaskConfig config = new ShadowMaskConfig();
				// With a zero offset the shadow spreads evenly on all sides, blurred over 25dp.
				config.setShadowColor(ResourceUtils.getColor(R.color.black_15_transparent))
						.setOffXDp(0).setOffYDp(0)
						.setBlurRadiusDp(25)
						.setBlurStyle(BlurMaskFilter.Blur.NORMAL);
				PinnedBlurMaskHelper helper = new PinnedBlurMaskHelper(imageView.getContext(), config);
				((WHRatioRoundedBlurMaskImageView) imageView).setBlurMaskHelper(helper);
			}
		} else {
			if (imageView instanceof WHRatioRoundedBlurMaskImageView) {
				((WHRatioRoundedBlurMaskImageView) imageView).clearHelper();
			}
		}
	}
}
