/*
 * Holds the thumbnail bitmap for one display slot and tracks its loading with a bit-flag state: 1
 * idle, 4 loading, 8 cancelled, 2 loaded and 16 no image. init reads the media fields, shows a
 * placeholder texture and checks the shared cache first. A cache hit sets mBitmapCached, which
 * makes requestImage do nothing. Subclasses start and cancel the real load and receive the bitmap
 * through onBitmapAvailable, while updateImage feeds results back into the state.
 */
package com.miui.gallery.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.gallery.common.GalleryCacheManager;
import com.miui.gallery.data.MediaItem;
import com.miui.gallery.util.GalleryUtils;

public abstract class AbstractDisplayItem extends CoverDisplayItem {
    /**
     * Shared placeholder texture that is shown from init until a real texture replaces it.
     */
    protected static ColorTexture mWaitLoadingTexture = new ColorTexture(-14540254);
    private boolean mImageRequested = false;
    protected Bitmap mBitmap;
    protected Texture mContent;
    protected boolean mBitmapCached = false;
    protected GalleryCacheManager mCache = null;
    private boolean mRecycling = false;
    private int mState = 1;
    protected MediaItem mMediaItem;
    protected MediaItem[] mMediaItems;
    protected final int mSlotIndex;

    protected abstract void cancelLoadBitmap();

    protected abstract void onBitmapAvailable(Bitmap bitmap);

    public abstract void onLoadBitmapDone();

    protected abstract void startLoadBitmap();

    protected Texture prepareCachedTexture(BitmapTexture source) {
        return source;
    }

    protected void init() {
        this.mCache = GalleryCacheManager.getInstance();
        updateContent(mWaitLoadingTexture);
        getCacheBitmap();
        // With neither a single item nor an array there is nothing to load, so the state goes
        // straight to 16.
        if (this.mMediaItem == null && this.mMediaItems == null) {
            this.mState = 16;
        }
    }

    protected void updateImage(Bitmap bitmap, boolean input) {
        // Results that arrive after recycle() cancelled an outstanding load are dropped.
        if (!this.mRecycling) {
            // A null bitmap with input set resets the state to idle and reloads only if an image
            // is still wanted. In every other case the old bitmap is recycled and the new one is
            // published, with null giving state 16.
            if (input && bitmap == null) {
                this.mState = 1;
                if (this.mImageRequested) {
                    requestImage();
                }
            } else {
                recycleBitmap();
                this.mBitmap = bitmap;
                this.mState = bitmap == null ? 16 : 2;
                onBitmapAvailable(this.mBitmap);
            }
        }
    }

    public float getRotation() {
        return this.mMediaItem != null ? this.mMediaItem.getRotation() : 0.0f;
    }

    public AbstractDisplayItem(MediaItem[] mediaItems, int slotIndex) {
        this.mSlotIndex = slotIndex;
        this.mMediaItems = mediaItems;
        this.mState = 1;
    }

    public long getIdentity() {
        // Items with a media item are identified by the identity hash of its path object; all
        // others use their own identity hash.
        return this.mMediaItem != null ? (long) System.identityHashCode(this.mMediaItem.getPath()) : System.identityHashCode(this);
    }

    public void requestImage() {
        if (!this.mBitmapCached) {
            this.mImageRequested = true;
            // Only an idle item (state 1) starts a load, so repeated calls while loading, loaded
            // or empty do nothing.
            if (this.mState == 1) {
                this.mState = 4;
                startLoadBitmap();
            }
        }
    }

    public void cancelImageRequest() {
        this.mImageRequested = false;
        if (this.mState == 4) {
            this.mState = 8;
            cancelLoadBitmap();
        }
    }

    private void recycleBitmap() {
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
        }
    }

    public void recycle() {
        // 12 is loading (4) or cancelled (8). With a load outstanding, the item is flagged as
        // recycling so a late updateImage is ignored.
        if (inState(12)) {
            this.mRecycling = true;
            cancelImageRequest();
            return;
        }
        if (this.mBitmap != null) {
            this.mBitmap = null;
        }
    }

    public boolean isRequestInProgress() {
        return this.mImageRequested && inState(12);
    }

    private boolean inState(int state) {
        return (this.mState & state) != 0;
    }

    protected String getMediaItemKeyPath() {
        return this.mMediaItem == null ? null : this.mMediaItem.getMicroThumbnailFilePath();
    }

    private void getCacheBitmap() {
        String key = getMediaItemKeyPath();
        if (TextUtils.isEmpty(key)) {
            // Items without a key path fall back to the shared cache key for the empty album
            // cover.
            key = "empty_album_cover_cache_path";
        }
        this.mBitmap = this.mCache.getCacheBitmap(key);
        if (GalleryUtils.isValidBitmap(this.mBitmap)) {
            this.mBitmapCached = true;
        }
        if (this.mBitmapCached) {
            BitmapTexture raw = new BitmapTexture(this.mBitmap, true);
            raw.setThrottled(true);
            // The empty-cover bitmap bypasses prepareCachedTexture, so subclass changes apply only
            // to real thumbnails.
            if (TextUtils.equals(key, "empty_album_cover_cache_path")) {
                updateContent(raw);
            } else {
                updateContent(prepareCachedTexture(raw));
            }
        }
    }

    protected void updateContent(Texture content) {
        this.mContent = content;
    }
}
