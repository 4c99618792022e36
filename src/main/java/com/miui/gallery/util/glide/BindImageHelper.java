package com.miui.gallery.util.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.miui.gallery.glide.load.model.TrainSetModel;
import com.miui.gallery.sdk.download.DownloadType;

import java.io.File;

/**
 * Binds an image to an ImageView through Glide. A media item is shown from its local file when that file is
 * there; otherwise from its uri (the cloud download uri, or a content uri), in the size that the download type
 * names. A listener hears the bitmap once it is decoded.
 */
public class BindImageHelper {

    public interface OnImageLoadingCompleteListener {
        void onLoadingBitmapComplete(String path, Bitmap bitmap);

        default void onLoadingFailed() {
        }
    }

    private BindImageHelper() {
    }

    private static Object modelOf(String path, Uri uri) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return new File(path);
        }
        if (uri != null) {
            return uri;
        }
        return path;
    }

    private static RequestManager with(ImageView view) {
        return Glide.with(view);
    }

    private static RequestOptions optionsOf(RequestOptions options) {
        return options == null ? new RequestOptions() : options;
    }

    public static void bindImage(String path, Uri uri, DownloadType type, ImageView view, RequestOptions options) {
        if (view == null) {
            return;
        }
        with(view).load(modelOf(path, uri)).apply(optionsOf(options)).into(view);
    }

    /**
     * noPlaceholder keeps the image that the view shows until the new one is there; thumbnailFirst shows the
     * local file's small decode while the full one loads.
     */
    public static void bindImage(String path, Uri uri, DownloadType type, ImageView view, RequestOptions options,
            boolean noPlaceholder, boolean thumbnailFirst) {
        if (view == null) {
            return;
        }
        RequestOptions requestOptions = optionsOf(options);
        if (noPlaceholder && view.getDrawable() != null) {
            requestOptions = requestOptions.clone().placeholder(view.getDrawable());
        }
        RequestBuilder<Drawable> request = with(view).load(modelOf(path, uri)).apply(requestOptions);
        if (thumbnailFirst) {
            request = request.thumbnail(0.25f);
        }
        request.into(view);
    }

    public static void bindImage(String path, Uri uri, DownloadType type, ImageView view, RequestOptions options,
            OnImageLoadingCompleteListener listener) {
        if (view == null) {
            return;
        }
        bindBitmap(with(view).asBitmap().load(modelOf(path, uri)).apply(optionsOf(options)), path, view, listener);
    }

    /** As the form with noPlaceholder and thumbnailFirst, and the listener hears the loaded bitmap. */
    public static void bindImage(String path, Uri uri, DownloadType type, ImageView view, RequestOptions options,
            boolean noPlaceholder, boolean thumbnailFirst, OnImageLoadingCompleteListener listener) {
        if (view == null) {
            return;
        }
        RequestOptions requestOptions = optionsOf(options);
        if (noPlaceholder && view.getDrawable() != null) {
            requestOptions = requestOptions.clone().placeholder(view.getDrawable());
        }
        RequestBuilder<Bitmap> request = with(view).asBitmap().load(modelOf(path, uri)).apply(requestOptions);
        if (thumbnailFirst) {
            request = request.thumbnail(0.25f);
        }
        bindBitmap(request, path, view, listener);
    }

    public static void bindImage(String path, DownloadType type, ImageView view, RequestOptions options,
            OnImageLoadingCompleteListener listener) {
        bindImage(path, null, type, view, options, listener);
    }

    /** A local path (or its uri), with the crop options applied over the request options. */
    public static void bindImage(String path, DownloadType type, ImageView view, RequestOptions cropOptions,
            RequestOptions options, OnImageLoadingCompleteListener listener) {
        if (view == null) {
            return;
        }
        RequestOptions requestOptions = optionsOf(options);
        if (cropOptions != null) {
            requestOptions = requestOptions.clone().apply(cropOptions);
        }
        bindBitmap(with(view).asBitmap().load(modelOf(path, null)).apply(requestOptions), path, view, listener);
    }

    /** A uri alone, with the crop options applied over the request options. */
    public static void bindImage(Uri uri, DownloadType type, ImageView view, RequestOptions cropOptions,
            RequestOptions options, OnImageLoadingCompleteListener listener) {
        if (view == null) {
            return;
        }
        RequestOptions requestOptions = optionsOf(options);
        if (cropOptions != null) {
            requestOptions = requestOptions.clone().apply(cropOptions);
        }
        bindBitmap(with(view).asBitmap().load(uri).apply(requestOptions), uri == null ? null : uri.toString(), view,
                listener);
    }

    private static void bindBitmap(RequestBuilder<Bitmap> request, String path, ImageView view,
            OnImageLoadingCompleteListener listener) {
        if (listener != null) {
            request = request.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target,
                        boolean isFirstResource) {
                    listener.onLoadingFailed();
                    return false;
                }

                @Override
                public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model,
                        Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                    listener.onLoadingBitmapComplete(path, resource);
                    return false;
                }
            });
        }
        request.into(view);
    }

    /** A profile picture from its url, cropped to a circle. */
    public static void bindProfileImage(String url, ImageView view, RequestOptions options) {
        if (view == null) {
            return;
        }
        with(view).load(url).apply(optionsOf(options).clone().circleCrop()).into(view);
    }

    /** An image of an AI training set, which TrainSetModel's loader decodes. */
    public static void bindTrainSetImage(TrainSetModel model, ImageView view, RequestOptions options) {
        if (view == null) {
            return;
        }
        with(view).asBitmap().load(model).apply(optionsOf(options)).into(view);
    }

    /** An image given inline as Base64 text. */
    public static void bindBase64Image(String data, ImageView view, RequestOptions options) {
        if (view == null || TextUtils.isEmpty(data)) {
            return;
        }
        String encoded = data.startsWith("data:") && data.contains(",") ? data.substring(data.indexOf(',') + 1) : data;
        byte[] bytes;
        try {
            bytes = Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return;
        }
        with(view).load(bytes).apply(optionsOf(options)).into(view);
    }

    public static void cancel(ImageView view) {
        if (view != null) {
            with(view).clear(view);
        }
    }
}
