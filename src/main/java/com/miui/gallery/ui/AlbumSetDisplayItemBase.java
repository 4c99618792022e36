/*
 * Shared base for album-set cover items. It holds the sizes used to build the combined cover
 * image, the loading future and the sliding-window callback. onFutureDone hands the finished item
 * to the callback. onLoadBitmapDone passes the future's result to updateImage. onBitmapAvailable
 * caches a valid bitmap under a key built from the cover items' thumbnail paths and installs it as
 * the content. Subclasses decide through createCoverTexture how the texture is wrapped when a
 * placeholder had been shown.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.FutureListener;
import com.miui.gallery.util.GalleryUtils;

public abstract class AlbumSetDisplayItemBase extends AbstractDisplayItem implements FutureListener<Bitmap> {
    protected int mItemSize;
    protected int mItemGap;
    protected int mDisplaySize;
    protected String mMediaItemKeyPath;
    protected Future<Bitmap> mFuture;
    protected SlidingWindowCallback mCallback;

    protected boolean mWaitLoadingDisplayed;
    protected boolean mNeedRenderCreateAnimation;

    @Override
    protected void onBitmapAvailable(Bitmap bitmap) {
        if (GalleryUtils.isValidBitmap(bitmap)) {
            mMediaItemKeyPath = getMediaItemKeyPath();
            // Items with no thumbnail paths share one fixed cache key, and that key also skips the
            // clearSlotAnimation call below.
            if (TextUtils.isEmpty(mMediaItemKeyPath)) {
                mMediaItemKeyPath = "empty_album_cover_cache_path";
            }
            mCache.insertBitmap(mMediaItemKeyPath, bitmap);
            BitmapTexture texture = new BitmapTexture(bitmap, true);
            texture.useLinearFilter = true;
            texture.setThrottled(true);
            if (!TextUtils.equals(mMediaItemKeyPath, "empty_album_cover_cache_path")) {
                mCallback.clearSlotAnimation(mSlotIndex);
            }
            // If the placeholder was already on screen, the bitmap arrives late and gets the
            // subclass's cover texture. Otherwise it becomes the content without a wrapper.
            if (mWaitLoadingDisplayed) {
                Texture aniTexture = createCoverTexture(texture);
                //更新content
                updateContent(aniTexture);
            } else {
                //更新content
                updateContent(texture);
            }
        }
        // The callback is told even when the bitmap is invalid.
        mCallback.onItemBitmapAvailable(mSlotIndex, bitmap);
    }

    @Override
    protected String getMediaItemKeyPath() {
        String key = null;
        // A null or empty item array gives a null key.
        if (mMediaItems != null && mMediaItems.length != 0) {
            StringBuilder sb = new StringBuilder();
            //拼接所有封面缩略图路径作为缓存key
            for (int i=0; i < mMediaItems.length; i++) {
                sb.append(mMediaItems[i].getMicroThumbnailFilePath());
            }
            key = sb.toString();
        }
        return key;
    }

    public int getItemCount() {
        return mMediaItems != null ? mMediaItems.length : 0;
    }

    public boolean isMediaItemKeyPathChanged() {
        // Compares the key saved at the last load with a freshly built one. After a load with an
        // empty item array, the saved fallback key never equals the recomputed null, so this
        // returns true.
        return !TextUtils.equals(mMediaItemKeyPath, getMediaItemKeyPath());
    }

    public MediaItem getMediaItem(int index) {
        if (mMediaItems == null || index < 0 || index >= mMediaItems.length) {
            return null;
        } else {
            return mMediaItems[index];
        }
    }

    @Override
    public float getRotation() {
        return 0;
    }

    public AlbumSetDisplayItemBase(MediaItem[] images, int slotIndex, int itemsize, int itemgap, int displaySize) {
        super(images, slotIndex);
        init(itemsize, itemgap, displaySize);
    }

    private void init(int itemSize, int itemGap, int displaySize) {
        mItemSize = itemSize;
        mItemGap = itemGap;
        mDisplaySize = displaySize;
    }

    public abstract Texture createCoverTexture(BitmapTexture bitmapTexture);

    public boolean needRenderCreateAnimation() {
        return mNeedRenderCreateAnimation;
    }

    @Override
    public void cancelLoadBitmap() {
        if (mFuture != null) {
            mFuture.cancel();
        }
    }

    @Override
    public void onFutureDone(Future<Bitmap> future) {
        mCallback.onItemFutureDone(this);
    }

    @Override
    public void onLoadBitmapDone() {
        // Requires a pending future. mFuture is cleared before updateImage, so a later
        // cancelLoadBitmap does not act on the finished job.
        Future<Bitmap> futureCallback = mFuture;
        mFuture = null;
        updateImage(futureCallback.get(), futureCallback.isCancelled());
    }

    @Override
    public long getIdentity() {
        // Uses the identity hash of the first item's path object, not of its value. Two equal
        // paths held in different objects therefore give different identities.
        return mMediaItems.length != 0 ? System.identityHashCode(mMediaItems[0].getPath())
                : System.identityHashCode(this);
    }
}
