/*
 * Binds an album row in a linear list: after the base model's binding, each full or partial bind
 * adds a pin-type indicator and a cloud-backup badge over the cover and then loads the cover
 * image. Both indicators live in an overlay layout that the view holder inflates into the cover
 * container the first time one must be shown, so rows that never show an indicator skip that
 * inflation. Glide options depend on whether the item has a source object. The row's main view is
 * reported to accessibility services as clickable and long-clickable.
 */
package com.miui.gallery.adapter.itemmodel.common.linear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.miui.epoxy.EpoxyAdapter;
import com.miui.gallery.R;
import com.miui.gallery.adapter.itemmodel.common.AlbumDetailInfoProvider;
import com.miui.gallery.adapter.itemmodel.common.CommonAlbumItemModel;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.pinned.utils.PinnedGetIndicateResourceUtils;
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper;
import com.miui.gallery.util.DimensionUtils;
import com.miui.gallery.util.imageloader.imageloadiotion.AlbumImageLoadOptions;

import java.util.List;

/**
 * VH must extend the nested ViewHolder because both indicator methods read its lazily set
 * mOtherGroupView.
 */
public class SimpleLinearAlbumItemModel2<DATA extends AlbumDetailInfoProvider, VH extends SimpleLinearAlbumItemModel2.ViewHolder> extends CommonAlbumItemModel<DATA, VH> {

    public SimpleLinearAlbumItemModel2(DATA data) {
        this(data.getId(), data);
    }

    public SimpleLinearAlbumItemModel2(long id, DATA data) {
        super(id, data);
    }

    @Override
    public void bindData(VH holder) {
        // Base binding runs first; with no item data the indicators and cover are not touched at
        // all.
        super.bindData(holder);
        if (getItemData() != null) {
            // Indicators are bound before the cover, and each indicator method returns early
            // unless the source is an Album.
            bindAlbumTypeIndicator(holder, getItemData().getSource());
            bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
            bindCover(holder.mAlbumCover, getItemData());
        }
    }

    @Override
    public void bindPartialData(VH holder, List<Object> payLoads) {
        // A partial update repeats the same three steps as a full bind, whatever the payloads
        // contain.
        super.bindPartialData(holder, payLoads);
        if (getItemData() != null) {
            bindAlbumTypeIndicator(holder, getItemData().getSource());
            bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
            bindCover(holder.mAlbumCover, getItemData());
        }
    }

    /**
     * Shows the no-cloud-backup badge for albums that are neither auto-uploaded nor the
     * other-albums group and hides it for those two; with no account in AccountCache, or a
     * non-Album source, the badge is left as it was.
     */
    public final void bindAlbumCloudStatusIndicator(ViewHolder holder, Object source) {
        if (AccountCache.getAccount() == null) {
            return;
        }

        if (!(source instanceof Album)) {
            return;
        }

        Album album = (Album) source;

        if (!(album.isAutoUploadedAlbum() || Album.isOtherAlbums(album.getAlbumId()))) {
            holder.inflateIndicatorViewIfNeed();
            ImageView cloudImageView = holder.mOtherGroupView.findViewById(R.id.album_cloud_status);
            cloudImageView.setImageResource(R.drawable.type_indicator_no_open_cloud_backup_album);

            cloudImageView.setVisibility(View.VISIBLE);
        } else {
            // Searching from itemView finds the badge only if the overlay was inflated earlier;
            // the overlay is never inflated just to hide something.
            gone(holder.itemView.findViewById(R.id.album_cloud_status));
        }

    }

    public final void bindAlbumTypeIndicator(ViewHolder holder, Object source) {
        if (!(source instanceof Album)) {
            return;
        }
        Album album = (Album) source;
        // Maps the album's pin type to a drawable id, where -1 means this pin type has no
        // indicator and the view is hidden.
        int indicateResource = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(AlbumMaskMenuHelper.getPinType(album), null);
        if (indicateResource != -1) {
            holder.inflateIndicatorViewIfNeed();
            ImageView indicatorView = holder.mOtherGroupView.findViewById(R.id.album_type_indicator);
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(indicateResource);
        } else {
            gone(holder.itemView.findViewById(R.id.album_type_indicator));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_common_vertical_item_2;
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        return new EpoxyAdapter.IViewHolderCreator<VH>() {
            @Override
            public VH create(View view) {
                // The cast is unchecked because generic types are erased; the created holder is
                // always this class's ViewHolder.
                return (VH) new ViewHolder(view);
            }
        };
    }

    public static class ViewHolder extends CommonAlbumItemModel.ViewHolder {
        /**
         * Null until the first indicator must be shown; afterwards it is the layout that both
         * indicator views are looked up in.
         */
        public View mOtherGroupView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs at most once per holder, because the non-null check makes later calls return at
         * once.
         */
        public void inflateIndicatorViewIfNeed() {
            if (mOtherGroupView != null) {
                return;
            }
            ConstraintLayout mAlbumCover = itemView.findViewById(R.id.album_cover);
            // With attachToRoot true, LayoutInflater returns the root, so mOtherGroupView becomes
            // the album_cover ConstraintLayout with the overlay added as its child, and the size
            // set below applies to that container.
            mOtherGroupView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.album_common_other_view_grid, mAlbumCover, true);
            ViewGroup.LayoutParams params = mOtherGroupView.getLayoutParams();
            // Width and height both use album_tab_linear_cover_size, which makes the cover
            // container square.
            params.width = DimensionUtils.getDimensionPixelSize(R.dimen.album_tab_linear_cover_size);
            params.height = DimensionUtils.getDimensionPixelSize(R.dimen.album_tab_linear_cover_size);
            mOtherGroupView.setLayoutParams(params);
        }
    }

    @Override
    public RequestOptions getImageLoaderOptions(Context context, DATA data) {
        // Items without a source get the plain default options; otherwise the options are sized by
        // the item's cover size.
        if (data.getSource() == null) {
            return AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions();
        } else {
            return AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions(data.getCoverSize());
        }
    }

    @Override
    public void bindContentDescription(VH holder, AlbumDetailInfoProvider data) {
        super.bindContentDescription(holder, data);
        View commonMain = holder.itemView.findViewById(R.id.album_common_main);
        if (commonMain != null) {
            // A new delegate replaces any earlier one on every bind; on top of the default node
            // info it only adds the clickable and long-clickable flags.
            commonMain.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(true);
                    info.setLongClickable(true);
                }
            });
        }
    }
}
