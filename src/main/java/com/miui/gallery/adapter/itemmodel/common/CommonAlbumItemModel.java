/*
 * Binds an album bean into a cell's holder views. A full bind sets the title, the subtitle, the
 * content description and then the cover, and a partial bind redoes only the text. Subclasses can
 * swap the cover's request options through getImageLoaderOptions. The static isEmpty check treats
 * null, empty collections, empty text and Uri.EMPTY alike, and it gates both the cover choice and
 * the placeholder fallback.
 */
package com.miui.gallery.adapter.itemmodel.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.miui.epoxy.EpoxyModel;
import com.miui.epoxy.EpoxyViewHolder;
import com.miui.gallery.R;
import com.miui.gallery.adapter.itemmodel.common.config.CommonGridItemViewDisplaySetting;
import com.miui.gallery.model.dto.BaseAlbumCover;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;
import com.miui.gallery.util.glide.BindImageHelper;
import com.miui.gallery.util.imageloader.imageloadiotion.AlbumImageLoadOptions;

import java.util.Collection;
import java.util.List;

/**
 * The epoxy model of one album cell of the album lists: its bean's title (and the subtitle of a common album
 * bean) in the cell's title views, the content description, and the cover (the bean's first own cover, else its
 * cover path or uri) in the cell's cover view. The subclasses name the layout and add the covers and indicators.
 */
public abstract class CommonAlbumItemModel<DATA extends AlbumDetailInfoProvider, VH extends CommonAlbumItemModel.ViewHolder>
        extends EpoxyModel<VH> {
    /**
     * Set once by the constructor, so content equality rests entirely on this bean's equals.
     */
    private final DATA mItemData;
    /** Null: the layout's own look. */
    protected CommonGridItemViewDisplaySetting mDisplaySetting;
    /** The cover options of a rebind; the caller sets the placeholder on this copy. */
    public final RequestOptions mBindPartialCoverOptions =
            AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions().clone().autoClone();

    public CommonAlbumItemModel(DATA data) {
        // The bean's own id becomes the epoxy id, so this constructor needs a non-null bean.
        this(data.getId(), data);
    }

    public CommonAlbumItemModel(long id, DATA data) {
        super(id);
        mItemData = data;
    }

    public DATA getItemData() {
        return mItemData;
    }

    @Override
    public boolean isContentTheSame(EpoxyModel<?> other) {
        // Models match only if they are of the same concrete class and their beans are equal; a
        // model whose bean is null never matches another.
        return other instanceof CommonAlbumItemModel && getClass() == other.getClass()
                && mItemData != null && mItemData.equals(((CommonAlbumItemModel<?, ?>) other).getItemData());
    }

    @Override
    public void bindData(VH holder) {
        DATA data = getItemData();
        // With no bean, the holder keeps whatever it showed from its last bind.
        if (data == null) {
            return;
        }
        bindTitleAndContentDesc(holder, data);
        // The cover view can be absent from a subclass's layout, in which case only the text is
        // bound.
        if (holder.mAlbumCover != null) {
            bindCover(holder.mAlbumCover, data);
        }
    }

    @Override
    public void bindPartialData(VH holder, List<Object> payloads) {
        // The payloads are not read: every partial rebind redoes the title, subtitle and
        // description and leaves the cover image as it was.
        DATA data = getItemData();
        if (data != null) {
            bindTitleAndContentDesc(holder, data);
        }
    }

    public void bindTitleAndContentDesc(VH holder, DATA data) {
        if (holder.mTitle != null) {
            holder.mTitle.setText(data.getTitle());
        }
        if (holder.mSubTitle != null) {
            // Only a common album bean supplies a subtitle; any other bean yields null here.
            String subTitle = data instanceof CommonAlbumItemViewBean
                    ? ((CommonAlbumItemViewBean<?, ?>) data).getAlbumSubTitleText() : null;
            holder.mSubTitle.setText(subTitle);
            // A null or empty subtitle hides the view entirely rather than leaving a blank line.
            holder.mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        }
        bindContentDescription(holder, data);
    }

    public void bindContentDescription(VH holder, AlbumDetailInfoProvider data) {
        holder.itemView.setContentDescription(data.getContentDescription());
    }

    public RequestOptions getImageLoaderOptions(Context context, DATA data) {
        // Subclasses override this to vary the cover's placeholder or transformation per bean.
        return AlbumImageLoadOptions.getInstance().getDefaultAlbumImageOptions();
    }

    public void bindCover(ImageView imageView, DATA data) {
        bindCover(imageView, data, getImageLoaderOptions(imageView.getContext(), data));
    }

    /** The bean's first own cover, else its cover path (or uri); with neither, the options' placeholder. */
    public void bindCover(ImageView imageView, AlbumDetailInfoProvider itemInfo, RequestOptions options) {
        // For the image view, isEmpty amounts to a null check, since a view is not a collection,
        // text or Uri.
        if (isEmpty(imageView) || isEmpty(itemInfo)) {
            return;
        }
        List<BaseAlbumCover> covers = itemInfo.getAlbumCovers();
        // A covers list whose first entry is null falls back to the bean's own path and uri.
        if (!isEmpty(covers) && covers.get(0) != null) {
            bindImage(imageView, covers.get(0).coverPath, covers.get(0).coverUri, options);
        } else {
            bindImage(imageView, itemInfo.getCoverPath(), itemInfo.getCoverUri(), options);
        }
    }

    public void bindImage(ImageView imageView, String path, Uri uri, RequestOptions options) {
        // Example: a path of "" with a uri of Uri.EMPTY takes the placeholder branch, whereas a
        // non-empty path with a null uri loads the path.
        if (TextUtils.isEmpty(path) && isEmpty(uri)) {
            bindImage(imageView, options);
            return;
        }
        BindImageHelper.bindImage(path, uri, DownloadType.MICRO, imageView, options);
    }

    /** No image: the options' placeholder (their fallback). */
    public void bindImage(ImageView imageView, RequestOptions options) {
        BindImageHelper.bindImage(null, null, DownloadType.MICRO, imageView, options);
    }

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        // Examples: "" gives true, an empty list gives true, Uri.EMPTY gives true, and any other
        // Uri or object gives false.
        return Uri.EMPTY.equals(o);
    }

    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The views are looked up once by id, and any of them may be null when the layout lacks it;
     * the bind methods check each one before use.
     */
    public static class ViewHolder extends EpoxyViewHolder {
        public final ImageView mAlbumCover;
        public final TextView mTitle;
        public final TextView mSubTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mAlbumCover = findViewById(R.id.album_common_cover);
            mTitle = findViewById(R.id.album_common_title);
            mSubTitle = findViewById(R.id.album_common_sub_title);
        }
    }
}
