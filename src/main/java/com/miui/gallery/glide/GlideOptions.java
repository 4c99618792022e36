package com.miui.gallery.glide;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.miui.gallery.glide.load.RegionConfig;
import com.miui.gallery.glide.load.RegionCrop;

/**
 * The gallery's request options (what Glide's generated options class gives an app): the preset
 * sizes the pages load with, and the chained setters typed to this class.
 */
public final class GlideOptions extends RequestOptions {
    /** The side of a micro thumbnail (grid cells, card covers). */
    public static final int MICRO_THUMB_SIZE = 270;
    /** The side of a large thumbnail. */
    public static final int LARGE_THUMB_SIZE = 720;

    /** A small square thumbnail, cropped to the center, in RGB_565. */
    @NonNull
    public static GlideOptions microThumbOf() {
        return new GlideOptions().override(MICRO_THUMB_SIZE).centerCrop().format(DecodeFormat.PREFER_RGB_565);
    }

    /** The side of a tiny thumbnail (a header's icon of the picked items). */
    public static final int TINY_THUMB_SIZE = 90;

    /** A tiny square thumbnail, cropped to the center, in RGB_565. */
    @NonNull
    public static GlideOptions tinyThumbOf() {
        return new GlideOptions().override(TINY_THUMB_SIZE).centerCrop().format(DecodeFormat.PREFER_RGB_565);
    }

    /** The key that the encrypted (secret album) file is decoded with. */
    @NonNull
    public GlideOptions secretKey(byte[] secretKey) {
        return set(com.miui.gallery.glide.load.GalleryOptions.SECRET_KEY, secretKey);
    }

    /** A thumbnail of the large size, whole image. */
    @NonNull
    public static GlideOptions largeThumbOf() {
        return new GlideOptions().override(LARGE_THUMB_SIZE).downsample(DownsampleStrategy.AT_MOST);
    }

    /** The photo at the size that it is shown at, in full colour. */
    @NonNull
    public static GlideOptions bigPhotoOf() {
        return new GlideOptions().format(DecodeFormat.PREFER_ARGB_8888).downsample(DownsampleStrategy.AT_MOST);
    }

    /** A person's face: only the face's region of the image (fractions of it), as a micro thumbnail. */
    @NonNull
    public static GlideOptions peopleFaceOf(@NonNull RectF faceRegion) {
        return new GlideOptions().override(MICRO_THUMB_SIZE).format(DecodeFormat.PREFER_RGB_565)
                .decodeRegion(RegionConfig.of(faceRegion));
    }

    /** A face picture that is all face (an account's icon): the whole image as a micro thumbnail. */
    @NonNull
    public static GlideOptions peopleFaceOf() {
        return new GlideOptions().override(MICRO_THUMB_SIZE).format(DecodeFormat.PREFER_RGB_565);
    }

    /**
     * A person's face as peopleFaceOf(RectF) loads it, keyed also by the file's size so that a changed file
     * is decoded again; without a region the whole micro thumbnail.
     */
    @NonNull
    public static GlideOptions peopleFaceOf(RectF faceRegion, long fileSize) {
        GlideOptions options = faceRegion != null ? peopleFaceOf(faceRegion) : peopleFaceOf();
        return (GlideOptions) options.signature(new com.bumptech.glide.signature.ObjectKey(fileSize));
    }

    /** Keys the load also by the file's size, so that a changed file is decoded again (as peopleFaceOf does). */
    @NonNull
    public GlideOptions fileLength(long fileLength) {
        return (GlideOptions) signature(new com.bumptech.glide.signature.ObjectKey(fileLength));
    }

    /** Decodes only the given region of the image (then crops to the requested size). */
    @NonNull
    public GlideOptions decodeRegion(@NonNull RegionConfig config) {
        return (GlideOptions) transform(new MultiTransformation<>(new RegionCrop(config), new CenterCrop()));
    }

    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public GlideOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @NonNull
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @NonNull
    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @Override
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @NonNull
    @Override
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @NonNull
    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public GlideOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @NonNull
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> o) {
        return (GlideOptions) super.apply(o);
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @NonNull
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @NonNull
    @Override
    public GlideOptions lock() {
        return (GlideOptions) super.lock();
    }

    @NonNull
    @Override
    public <Y> GlideOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideOptions) super.set(option, value);
    }
}
