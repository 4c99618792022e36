/*
 * Binds one album cell in a grid. After the base model binds, it reads the album source to show or
 * hide a pin-type badge and a cloud-backup badge, then loads the cover and applies a license cover
 * keyed by the item id. Full and partial binds run the same steps in the same order. Cover image
 * options depend on whether the item has a source, and the nested holder is built through the
 * adapter's creator callback.
 */
package com.miui.gallery.adapter.itemmodel.common.grid;

import android.content.Context;
import android.view.View;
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
import com.miui.gallery.ui.featured.utils.FeaturedUiUtils;
import com.miui.gallery.util.imageloader.imageloadiotion.AlbumImageLoadOptions;

import java.util.List;

public class SimpleGridAlbumItemModel2<DATA extends AlbumDetailInfoProvider,VH extends SimpleGridAlbumItemModel2.ViewHolder>
        extends CommonAlbumItemModel<DATA, VH> {
    /**
     * The id is read from the data itself, so the data must be non-null here.
     */
    public SimpleGridAlbumItemModel2(DATA data) {
        this(data.getId(), data);
    }

    public SimpleGridAlbumItemModel2(long id, DATA data) {
        super(id, data);
    }

    /**
     * The base binding runs first, then the badges, then the cover. Each step runs only when item
     * data is present.
     */
    @Override
    public void bindData(VH holder) {
        super.bindData(holder);
        if (getItemData() != null) {
            bindAlbumTypeIndicator(holder, getItemData().getSource());
            bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
        }
        if (getItemData() != null) {
            bindCover(holder.mAlbumCover, getItemData());
            FeaturedUiUtils.INSTANCE.setCardLicenseCover(holder.mAlbumCover, getItemData().getId());

        }
    }

    /**
     * Payload contents are never inspected, so any partial update refreshes both badges and the
     * cover, just like a full bind.
     */
    @Override
    public void bindPartialData(VH holder, List<Object> payloads) {
        super.bindPartialData(holder, payloads);
        if (getItemData() != null) {
            bindAlbumTypeIndicator(holder,getItemData().getSource());
            bindAlbumCloudStatusIndicator(holder, getItemData().getSource());
        }
        if (getItemData() != null) {
            bindCover(holder.mAlbumCover, getItemData());
            FeaturedUiUtils.INSTANCE.setCardLicenseCover(holder.mAlbumCover, getItemData().getId());

        }
    }

    /**
     * Returns early when no account is cached or the source is not an Album. In that case the
     * badge is not touched, and a reused holder keeps whatever visibility its previous binding
     * left.
     */
    public final void bindAlbumCloudStatusIndicator(ViewHolder holder, Object object) {
        if (AccountCache.getAccount() == null){
            return;
        }
        if (!(object instanceof Album)){
            return;
        }
        Album album = (Album) object;
        // Auto-uploaded albums and the id that isOtherAlbums matches get no badge. Every other
        // album shows the not-opened cloud backup icon.
        if(album.isAutoUploadedAlbum() || Album.isOtherAlbums(album.getAlbumId())){
            gone(holder.itemView.findViewById(R.id.album_cloud_status));
        } else {
            holder.inflateIndicatorViewIfNeed();
            ImageView view = holder.itemView.findViewById(R.id.album_cloud_status);
            view.setImageResource(R.drawable.type_indicator_no_open_cloud_backup_album);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A source that is not an Album returns without touching the badge view.
     */
    public final void bindAlbumTypeIndicator(ViewHolder holder, Object object) {
        if (!(object instanceof Album)){
            return;
        }
        Album album = (Album) object;
        int iconResId = PinnedGetIndicateResourceUtils.INSTANCE.getAlbumIndicateResource(AlbumMaskMenuHelper.getPinType(album),null);
        // A resource id of -1 means the pin type has no icon, so the badge is hidden. Any other
        // value is shown.
        if (iconResId!=-1){
            holder.inflateIndicatorViewIfNeed();
            ImageView view = holder.itemView.findViewById(R.id.album_type_indicator);
            view.setVisibility(View.VISIBLE);
            view.setImageResource(iconResId);
        } else {
            gone(holder.itemView.findViewById(R.id.album_type_indicator));
        }
    }

    @Override
    public EpoxyAdapter.IViewHolderCreator<VH> getViewHolderCreator() {
        // A plain ViewHolder is cast to VH, so a subclass with its own holder type needs its own
        // creator.
        return new EpoxyAdapter.IViewHolderCreator<VH>() {
            @Override
            public VH create(View view) {
                return (VH) new ViewHolder(view);
            }
        };
    }

    @Override
    public RequestOptions getImageLoaderOptions(Context context, DATA item) {
        // With no source, the default options are used without a size. Otherwise the options are
        // sized by the item's cover size.
        if (item.getSource() == null) {
            return AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions();
        }
        return AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions(item.getCoverSize());
    }

    @Override
    public void bindContentDescription(VH holder, AlbumDetailInfoProvider item) {
        super.bindContentDescription(holder, item);
        // The base description is kept. The main area is then reported to accessibility services
        // as clickable and long-clickable. Nothing is set if the layout lacks this view.
        final View mainV = holder.itemView.findViewById(R.id.album_common_main);
        if(mainV != null) {
            mainV.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(true);
                    info.setLongClickable(true);
                }
            });
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.album_simple_gride_item2;
    }

    public static class ViewHolder extends CommonAlbumItemModel.ViewHolder {
        /**
         * inflateIndicatorViewIfNeed acts only while this field is null.
         */
        public View mOtherGroupView;
        public ViewHolder(View v) {
            super(v);
        }
        public void inflateIndicatorViewIfNeed() {
            if (mOtherGroupView == null) {
                ConstraintLayout mainV = itemView.findViewById(R.id.album_cover);
            }
        }
    }
}
