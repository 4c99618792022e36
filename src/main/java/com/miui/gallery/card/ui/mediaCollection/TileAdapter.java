/*
 * Feeds a grid of media collection tiles from the list held by the view model, which the adapter
 * reads afresh on every call instead of keeping its own copy. Counts, items and stable ids come
 * from that list and fall back to zero or null while it is absent. Binding loads each thumbnail
 * through the image helper, combining the view model's path and request options with a download
 * URI built from the item's numeric media id.
 */
package com.miui.gallery.card.ui.mediaCollection;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.miui.gallery.R;
import com.miui.gallery.adapter.BaseGalleryAdapter;
import com.miui.gallery.databinding.HyperGridItemBinding;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cache.ShareMediaManager;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class TileAdapter extends BaseGalleryAdapter<MediaCollectionInfo, TileAdapter.TileViewHolder> {
    public final MediaCollectionViewModel mViewModel;

    public TileAdapter(Context context, MediaCollectionViewModel viewModel) {
        super(context);
        this.mViewModel = viewModel;
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HyperGridItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.hyper_grid_item, parent, false);
        return new TileViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        // The item view's context must be an Activity, because the destroyed check below casts it.
        ImageView imageView = holder.itemView.findViewById(R.id.micro_thumb);
        // Stores the item id under a keyed tag, which is kept apart from the view's plain tag.
        holder.itemView.setTag(R.id.tag_item_unique_id, getItemId(position));
        // Skip loading when the hosting activity has already been destroyed
        if (getLiveDataValue() != null && !((Activity) imageView.getContext()).isDestroyed()) {
            BindImageHelper.bindImage(mViewModel.getBindImagePath(position), getDownloadUri(position),
                    DownloadType.THUMBNAIL, imageView, mViewModel.getRequestOption(position));
        }
    }

    /**
     * Parses the media id as a long. Ids that ShareMediaManager flags as share media are mapped
     * back to their original id under the share-image URI, and all others go under the cloud URI.
     * For a cloud id of 42, the result is the cloud URI with /42 appended.
     */
    public Uri getDownloadUri(int placeholder) {
        long id = Long.parseLong(getItem(placeholder).getMediaId());
        return ShareMediaManager.isOtherShareMediaId(id) ? ContentUris.withAppendedId(GalleryContract.ShareImage.SHARE_URI, ShareMediaManager.getOriginalMediaId(id)) :
                ContentUris.withAppendedId(GalleryContract.Cloud.CLOUD_URI, id);
    }

    @Override
    public int getItemCount() {
        return null == getLiveDataValue() ? 0 : getLiveDataValue().size();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no list or the item has no media id, and otherwise the parsed
        // id. The position must lie inside the list.
        return  null != getLiveDataValue() ?
                null == getLiveDataValue().get(position).getMediaId() ? 0 :
                Long.parseLong(getLiveDataValue().get(position).getMediaId())
                : 0;
    }

    @Override
    public MediaCollectionInfo getItem(int position) {
        return  null != getLiveDataValue() ?
                getLiveDataValue().get(position) : null;
    }

    /**
     * Returns whatever the view model holds, null included, so the count, id and item methods
     * check for null before using it.
     */
    public final List<MediaCollectionInfo> getLiveDataValue() {
        return null != mViewModel.getMediaList() ? mViewModel.getMediaList() : null;
    }

    public static class TileViewHolder extends BaseViewHolder {
        /**
         * Only the binding's root view is kept; the binding object itself is not stored.
         */
        public TileViewHolder(HyperGridItemBinding binding) {
            super(binding.getRoot());
        }
    }
}
